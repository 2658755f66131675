package com.fenrano.api;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ's around closure, with its state in 䱮 and its body in 䱮(Object[]).
 */
public abstract class u1e6f extends AroundClosure {
    protected Object[] 䱮;

    public u1e6f(Object[] state) {
        super(state);
        䱮 = state;
    }

    @Override
    public Object run(Object[] args) throws Throwable {
        return 䱮(args);
    }

    public abstract Object 䱮(Object[] args);
}
