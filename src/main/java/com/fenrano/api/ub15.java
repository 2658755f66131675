package com.fenrano.api;

import org.aspectj.runtime.internal.Conversions;

/**
 * AspectJ's conversions of boxed join point arguments.
 */
public final class ub15 {
    private ub15() {
    }

    public static int ඤ(Object o) {
        return Conversions.intValue(o);
    }
}
