/*
 * Exposes one shared instance through INSTANCE, and the private constructor prevents any other
 * instance.
 */
package com.torsavio.module.basecommon.log;

public final class Logger {

    private Logger() {
    }

    public final static Logger INSTANCE = new Logger();

    public final void flush() {

    }
}
