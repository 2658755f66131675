/*
 * AspectJ around closure for a click in InputNewMobileActivity$1. run ignores its args and replays
 * the captured call with the target, view and join point from state slots 0 to 2, then returns
 * null.
 */
package com.torsavio.module.login;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

import org.aspectj.lang.JoinPoint;

public class InputNewMobileClickAspect extends AroundClosure {

    public InputNewMobileClickAspect(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        InputNewMobileActivity$1.onClickAroundBody((InputNewMobileActivity$1)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
    }
}
