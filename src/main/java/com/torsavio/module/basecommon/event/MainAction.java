/*
 * Event that carries one action constant, set by the constructor and read back through getAction
 * with no null check.
 */
package com.torsavio.module.basecommon.event;

public class MainAction {
    public static enum Action {
        ACTION_START,
        ACTION_STOP,
        ACTION_START_DIRECTLY
    }

    Action action;

    public MainAction(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }
}
