/*
 * Translates a NavType constant into a small case index through a table indexed by ordinal: BAIDU
 * gives 1, GAODE gives 2, and every other constant keeps the default 0.
 */
package com.dorrenor.module.personmodule;

import com.torsavio.module.basecommon.config.NavType;

/**
 * Maps each NavType ordinal to its switch case index.
 */
public final class NavTypeSwitchMap {
    public static final int[] $SwitchMap$com$mars$module$basecommon$config$NavType = new int[NavType.values().length];

    static {
        $SwitchMap$com$mars$module$basecommon$config$NavType[NavType.BAIDU.ordinal()] = 1;
        $SwitchMap$com$mars$module$basecommon$config$NavType[NavType.GAODE.ordinal()] = 2;
    }
}
