package com.torsavio.module.business;

/** 自动生成的帮助程序类, 用于访问构建期间使用的值 */
public final class BuildConfig {
  /** 用于检查此应用程序是否处于调试状态*/
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torsavio.module.business";

  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 11012;
  public static final String VERSION_NAME = "1.10.12";
  @Deprecated
  public static final String LIBRARY_PACKAGE_NAME = "com.torsavio.module.business";
}
