/*
 * Maps route paths to activity classes and starts them, and fills an activity's annotated fields
 * from its launch extras. The path table is built once, on the first build call, from the
 * activities the package manager lists, each class's own .class resource parsed with ASM for its
 * route annotation. inject uses the same parsing for each class in the activity's hierarchy to
 * find annotated fields. A Postcard gathers extras and flags, then navigation starts the
 * destination.
 */
package com.fenrano.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.venus.library.baselibrary.base.BaseApplication;
import com.venus.library.util.app.ActivityLifecycleManager;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes paths to activities, as ARouter does. The table holds the manifest's activities under the
 * paths of their @Route annotations; @Route and @Autowired are kept in the class files only, so
 * they are read from there.
 */
public final class Router {
    private static final String ROUTE = "Lcom/alibaba/android/arouter/facade/annotation/Route;";
    private static final String AUTOWIRED = "Lcom/alibaba/android/arouter/facade/annotation/Autowired;";
    /**
     * Created eagerly; every caller shares this instance and its route table.
     */
    private static final Router instance = new Router();
    /**
     * Null until routes() first completes; a failed build leaves it null, so the next call tries
     * again.
     */
    private Map<String, Class<?>> routes;

    private Router() {
    }

    public static Router getInstance() {
        return instance;
    }

    public Postcard build(String path) {
        // A path absent from the table gives a Postcard with a null destination, which navigation
        // reports with a toast instead of starting anything.
        return new Postcard(path, routes().get(path));
    }

    // Fills the activity's @Autowired fields from its intent's extras
    public void inject(Activity activity) {
        Bundle extras = activity.getIntent().getExtras();
        // With no extras there is nothing to copy, so annotated fields keep the values they
        // already have.
        if (extras == null) return;
        // Each class in the chain is parsed on its own because getDeclaredField finds only fields
        // that class declares, not inherited ones; the walk stops before Activity.
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Map.Entry<String, String> entry : annotations(c).entrySet()) {
                // Skips the "route" entry and any field whose extra is absent, leaving such fields
                // unchanged.
                if (!entry.getKey().startsWith("field:") || !extras.containsKey(entry.getValue())) continue;
                try {
                    // Drops the six-character "field:" prefix, so "field:orderNo" names the field
                    // orderNo.
                    Field field = c.getDeclaredField(entry.getKey().substring(6));
                    field.setAccessible(true);
                    // The extra's value is assigned without conversion, so its runtime type has to
                    // match the field's type.
                    field.set(activity, extras.get(entry.getValue()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * Synchronized so threads racing on the first call see one table, built once.
     */
    private synchronized Map<String, Class<?>> routes() {
        if (routes != null) return routes;
        Map<String, Class<?>> table = new HashMap<>();
        Context context = BaseApplication.getAppContext();
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo info : activities) {
                // Loads each listed activity class; one class that cannot be found makes the whole
                // build fail.
                Class<?> c = Class.forName(info.name);
                String path = annotations(c).get("route");
                // Activities without a route annotation are left out; if two share a path, the
                // later one in the listed order replaces the earlier.
                if (path != null) table.put(path, c);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Stored only after every activity was read, so a partial table is never kept.
        routes = table;
        return routes;
    }

    // "route" -> the class's @Route path; "field:<name>" -> the extra's name of an @Autowired field
    private static Map<String, String> annotations(Class<?> c) {
        Map<String, String> found = new HashMap<>();
        // Reads the class's bytecode as a resource, e.g. com.x.MainActivity from
        // "/com/x/MainActivity.class"; with no such resource the map stays empty.
        try (InputStream in = c.getResourceAsStream("/" + c.getName().replace('.', '/') + ".class")) {
            if (in == null) return found;
            // SKIP_CODE skips method bodies, since only class and field annotations are read.
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    // Only the route annotation on the class is followed; returning null for any
                    // other makes ASM skip it.
                    return ROUTE.equals(descriptor) ? value(found, "route", "path", "") : null;
                }

                @Override
                public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
                    return new FieldVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                            // An autowired field gets the key "field:" plus its name, with the
                            // field's own name as the default extra name.
                            return AUTOWIRED.equals(descriptor) ? value(found, "field:" + name, "name", name) : null;
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static AnnotationVisitor value(Map<String, String> found, String key, String attribute, String fallback) {
        // The fallback is put first, so an annotation that omits the attribute, or sets it to an
        // empty string, keeps it: an autowired field orderNo with no name is read from extra
        // "orderNo".
        found.put(key, fallback);
        return new AnnotationVisitor(Opcodes.ASM9) {
            @Override
            public void visit(String name, Object value) {
                // Called for each attribute value; only the named attribute replaces the fallback.
                if (attribute.equals(name) && !"".equals(value)) found.put(key, (String) value);
            }
        };
    }

    public static final class Postcard {
        private final String path;
        private final Class<?> destination;
        private final Bundle extras = new Bundle();
        /**
         * Intent flags gathered by withFlags and added when the intent is made.
         */
        private int flags;

        Postcard(String path, Class<?> destination) {
            this.path = path;
            this.destination = destination;
        }

        public Class<?> getDestination() {
            return destination;
        }

        public Bundle getExtras() {
            return extras;
        }

        public Postcard withString(String key, String value) {
            extras.putString(key, value);
            return this;
        }

        public Postcard with(Bundle bundle) {
            // A null bundle is ignored; entries whose keys are already present are overwritten.
            if (bundle != null) extras.putAll(bundle);
            return this;
        }

        public Postcard withFlags(int flag) {
            // Flags accumulate with OR: withFlags(A).withFlags(B) adds both A and B.
            flags |= flag;
            return this;
        }

        // Starts the destination from the foreground activity, or as a new task; a path with no
        // route only tells so, as ARouter does
        public void navigation() {
            Activity current = ActivityLifecycleManager.INSTANCE.getForegroundActivity();
            // Without a foreground activity, the application context shows the toast or starts the
            // activity.
            Context context = current != null ? current : BaseApplication.getAppContext();
            if (destination == null) {
                Toast.makeText(context, "There's no route matched!\n Path = [" + path + "]", Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(context, destination).putExtras(extras).addFlags(flags);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-activity context.
            if (current == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
