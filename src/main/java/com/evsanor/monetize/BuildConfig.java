package com.evsanor.monetize;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.evsanor.monetize";
  public static final String BUILD_TYPE = "release";
  @Deprecated
  public static final String APPLICATION_ID = "com.evsanor.monetize";
  public static final String FLAVOR = "productionCn";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "0.0.9.cn";
  // Fields from product flavor: productionCn
  public static final String FLAVOR_environment = "production";
  public static final int ENVIRONMENT = 0;
  public static final String FLAVOR_store = "cn";
  public static final String STORE = "cn";
}
