/*
 * Runs the driver self-test as four numbered steps: network 0, location 1, account 2 and driver
 * status 3. startChecks builds each step, and each step's constructor announces it to the
 * activity. executeTasks then queues the steps on one background thread in that order, followed by
 * a finishing job. Each step runs its check on that thread and reports its start and its pass or
 * fail back through the handler. The activity is held weakly, and callbacks are skipped once it is
 * gone or can no longer continue.
 */
package com.dorrenor.module.personmodule.presenter;

import android.os.Handler;

import com.torsavio.module.basecommon.LxApi;
import com.dorrenor.module.personmodule.SelfTestActivity;
import com.venus.library.log.LogUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SelfTestPresenter {

    private static final String TAG = "SelfTestPresenter";

    LxApi api;

    /**
     * The handler through which the step start, pass, fail and finish callbacks reach the
     * activity; the account request is also posted to it.
     */
    Handler handler;
    WeakReference<SelfTestActivity> activityRef ;

    /**
     * A single-thread executor, so steps run one after another and never in parallel, in the order
     * executeTasks queues them.
     */
    ExecutorService executor;

    /**
     * Base class for each step. It is an inner class, so subclasses construct it through
     * presenter.super(...).
     */
    abstract class SelfTestTask implements Runnable {

        private int step;
        private Handler handler;
        private WeakReference<SelfTestActivity> activityRef;


        /**
         * Registers the step with the activity at construction time, but only while the activity
         * is alive and can continue.
         */
        public SelfTestTask(int step, Handler handler, SelfTestActivity context) {
            this.step = step;
            this.handler = handler;
            activityRef = new WeakReference<>(context);
            if (activityRef.get() != null && activityRef.get().canContinue()) {
                activityRef.get().onStepAdded(this.step);
            }
        }


        @Override
        public void run() {
            // The start time is taken before check() runs, so the minimum display time covers the
            // whole step, including the check itself.
            long startTime = System.currentTimeMillis();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (activityRef.get() != null && activityRef.get().canContinue()) {
                        activityRef.get().onStepStarted(step);
                    }
                }
            });
            // Runs on the executor thread and may block, as the account step does while it waits
            // on its latch.
            boolean passed = check();
            long timeUsed = System.currentTimeMillis() - startTime;
            // keep each step on screen for a minimum time
            long minLoadTime = 2 * 1000L;
            // Sleeps the remainder, so a step taking 1.5 s lasts 2 s in total.
            if (timeUsed < minLoadTime) {
                try {
                    Thread.sleep(minLoadTime - timeUsed);
                } catch (InterruptedException e) {
                    LogUtil.e(e);
                }
            }
            // The result is posted after the padding sleep, so the activity sees it no sooner than
            // two seconds after the step started.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (activityRef.get() != null && activityRef.get().canContinue()) {
                        if (passed) {
                            activityRef.get().onStepPassed(step);
                        } else {
                            activityRef.get().onStepFailed(step);
                        }
                    }
                }
            });
        }

        /**
         * Returns whether the step passed; it is called on the executor thread.
         */
        abstract boolean check();


    }

    /**
     * A step runnable is left null when the activity was gone or could not continue at creation
     * time; the location step is built regardless.
     */
    Runnable networkTask;
    Runnable accountTask;

    Runnable driverStatusTask;
    Runnable locationTask;

    /**
     * The executor is created here and shut down by executeTasks, so one presenter runs its checks
     * only once; the executor rejects any job queued after shutdown.
     */
    public SelfTestPresenter(LxApi api, Handler handler, SelfTestActivity activity) {
        this.api = api;
        this.handler = handler;
        activityRef = new WeakReference<SelfTestActivity>(activity);
        executor = Executors.newSingleThreadExecutor();
    }

    private void createAccountTask() {
        if (activityRef.get() != null && activityRef.get().canContinue()) {
            accountTask = new AccountCheckTask(this, 2, handler, activityRef.get());
        }
    }

    private void createDriverStatusTask() {
        if (activityRef.get() != null && activityRef.get().canContinue()) {
            driverStatusTask = new DriverStatusTask(this, 3, handler, activityRef.get());
        }
    }

    /**
     * Builds the location task as step 1, without checking the activity state.
     */
    private void createLocationTask() {
        locationTask = new LocationCheckTask(this, 1, handler, activityRef.get());
    }

    private void createNetworkTask() {
        if (activityRef.get() != null && activityRef.get().canContinue()) {
            networkTask = new NetworkCheckTask(this, 0, handler, activityRef.get());
        }
    }

    public void executeTasks() {
        activityRef.get().onCheckStarted();
        executor.execute(networkTask);
        executor.execute(locationTask);
        executor.execute(accountTask);
        executor.execute(driverStatusTask);
        // Queued last on the same single thread, so it runs after every step. Its post lands
        // behind each step's result post, so onCheckFinished arrives after the last pass or fail.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activityRef.get() != null && activityRef.get().canContinue()) {
                            activityRef.get().onCheckFinished();
                        }
                    }
                });
            }
        });
        // The thread ends once the queued steps have run.
        executor.shutdown();
    }

    /**
     * Creation order fixes the step numbers the activity is told about; executeTasks then runs the
     * steps in network, location, account, driver-status order.
     */
    public void startChecks() {
        createNetworkTask();
        createLocationTask();
        createAccountTask();
        createDriverStatusTask();
        executeTasks();
    }







}
