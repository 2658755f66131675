package com.torsavio.module.basecommon.config

import com.squareup.moshi.JsonClass

/**
 * Moshi writes these by name, so renaming a constant breaks reading JSON written under the old
 * name.
 */
enum class NavType { INSIDE, BAIDU, GAODE }

/**
 * Which navigation the driver uses: the app's own or another map app.
 */
@JsonClass(generateAdapter = true)
class NavSettingConfig(var navType: NavType = NavType.INSIDE)
