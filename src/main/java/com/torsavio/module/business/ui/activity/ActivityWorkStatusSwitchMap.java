/*
 * Ordinal-indexed table of case numbers for work statuses, set at class initialization. Only
 * ONLINE (1) and OFFLINE (2) are assigned, so every other status, ON_SERVICE included, reads 0.
 */
package com.torsavio.module.business.ui.activity;

import com.venus.library.baselibrary.entity.UserEntity;

// 工作状态枚举的 switch 映射表
public final class ActivityWorkStatusSwitchMap  {
    public static final int[] $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus = new int[UserEntity.WorkStatus.values().length];

    static {
        $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.ONLINE.ordinal()] = 1;
        $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.OFFLINE.ordinal()] = 2;
    }
}
