/*
 * Gathers the module's shared string and integer constants into nested interfaces whose companion
 * objects hold the values, so callers reach them as `Constant.ConfigKeys.userKey` without creating
 * any object. Each `const val` is inlined into the calling code when it is compiled, so changing
 * one takes effect only once the callers are recompiled.
 */
package com.torsavio.module.basecommon.constant

object Constant {
    /**
     * Two string source names and seven integer codes; the integer names say nothing beyond their
     * value, so callers must compare against these constants rather than raw numbers.
     */
    interface MediaSourceTypes {
        companion object {
            const val volumeSource = "volume"
            const val gpsSource = "gps"
            const val sourceType1: Int = 1
            const val sourceType2: Int = 2
            const val sourceType3: Int = 3
            const val sourceType7: Int = 7
            const val sourceType4: Int = 4
            const val sourceType5: Int = 5
            const val sourceType6: Int = 6
        }
    }

    /**
     * Storage keys mix lower-case and upper-case spellings, and a value can only be read back with
     * the exact string it was written under.
     */
    interface ConfigKeys {
        companion object {
            const val userKey = "user"
            const val envKey = "env"
            const val navSettingConfigKey = "nav_setting_config"
            const val promptHealthCommitmentKey = "PROMPT_HEALTH_COMMITMENT"
            const val commonConfigKey = "common_config"
            const val  windowYKey = "WINDOW_Y"
            const val  bbKey = "b_b"
            const val  nsKey = "n_s"
            const val  windowTipDateKey = "WINDOW_TIP_DATE"
            const val  windowXKey = "WINDOW_X"
            const val  baKey = "b_a"
            const val  psKey = "p_s"
            const val  newMessageKey = "new_message"
            const val  promptHealthReportKey = "PROMPT_HEALTH_REPORT"
            const val  objectAdKey = "OBJECT_AD"
            const val  billConfigKey = "bill_config"

            /**
             * Without `const`, these two are ordinary properties read through a getter, so they
             * are not inlined and cannot be used where a compile-time constant is required.
             */
            val location = "location"
            val homeAddress = "homeAddress"
        }
    }

    /**
     * A receiver matches only the exact action string it registered for.
     */
    interface BroadcastActions {
        companion object {
            const val mediaVolumeChangedAction = "cn.skio.ldcx.driver.action.media_volume_changed"
            const val gpsSignalChangedAction = "cn.skio.ldcx.driver.action.gps_signal_changed"
            const val volumeChangedAction = "android.media.VOLUME_CHANGED_ACTION"
        }
    }

    interface PrivacyPolicyUrls {
        companion object {
            const val personalInformationUrl =
                "https://m.privacy.example/app-agreement/personal_information/index.html"
        }
    }

    interface NaviTagConstants {
        companion object {
            const val  naviTag = "NAVI_TAG"
        }
    }

    /**
     * Each entry carries an integer code, read through `type`: NORMAL is 0 and RELAY is 1.
     */
    enum class SendOrderType(var type: Int) {
        NORMAL(0), RELAY(1)
    }

    interface ResultCodes {
        companion object {
            const val code1101 = 1101
            const val code1102 = 1102
            const val code1103 = 1103
            const val code1104 = 1104
        }
    }

    interface FlagValues {
        companion object {
            const val flag0 = 0
            const val flag1 = 1
            const val flag2 = 2
        }
    }

    /**
     * Android package names of two external map applications.
     */
    interface MapAppPackages {
        companion object {
            const val autonaviMapPackage = "com.autonavi.minimap"
            const val baiduMapPackage = "com.baidu.BaiduMap"
        }
    }


}
