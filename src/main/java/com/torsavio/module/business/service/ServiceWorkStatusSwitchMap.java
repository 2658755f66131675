/*
 * Gives each work status a case number by ordinal, filled once at class initialization: ON_SERVICE
 * is 1, OFFLINE 2 and ONLINE 3, and any other status stays 0.
 */
package com.torsavio.module.business.service;

import com.venus.library.baselibrary.entity.UserEntity;

// 工作状态枚举的 switch 映射表
public final class ServiceWorkStatusSwitchMap {
    public static final int[] $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus = new int[UserEntity.WorkStatus.values().length];

    static {
        $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.ON_SERVICE.ordinal()] = 1;
        $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.OFFLINE.ordinal()] = 2;
        $SwitchMap$com$venus$library$baselibrary$entity$UserEntity$WorkStatus[UserEntity.WorkStatus.ONLINE.ordinal()] = 3;
    }
}
