package com.fenrano.api;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * The click aspect: a listener hands it the closure of its click, and the aspect proceeds with it.
 */
public final class ClickAspect {
    /**
     * No instances, only static helpers.
     */
    private ClickAspect() {
    }

    // The join point of a click on the listener with these arguments
    public static JoinPoint joinPoint(Object listener, Object... args) {
        return Factory.makeJP(null, listener, listener, args);
    }

    /**
     * Runs the click's own body. Unchecked throwables pass through as they are, and checked ones
     * are wrapped in IllegalStateException.
     */
    public static void around(AroundClosure closure) {
        try {
            closure.linkClosureAndJoinPoint(0x1110).proceed();
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }
}
