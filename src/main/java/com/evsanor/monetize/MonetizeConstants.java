/*
 * Gathers public constants: the version code and name taken from BuildConfig, a device value, five
 * error codes and five conversion action values numbered 0 to 4. They are compile-time constants,
 * so any code that reads them gets them inlined.
 */
package com.evsanor.monetize;

/**
 * Constants for Monetize.
 */
public class MonetizeConstants {

  public static final int VERSION_CODE = BuildConfig.VERSION_CODE;
  public static final String VERSION_NAME = BuildConfig.VERSION_NAME;

  public static final int DEVICE = 0;

  public static final int ERR_INVALIDED = 17;
  public static final int ERR_NOT_LOADED = 33;
  public static final int ERR_STILL_LOADING = 32;
  public static final int ERR_INTERNAL = 35;
  public static final int ERR_PERMISSION = 48;

  public static final int CONVERSION_ACTION_DIRECT_DOWNLOAD_GAME = 0;
  public static final int CONVERSION_ACTION_DOWNLOAD_OR_INVOKE_TAPTAP = 1;
  public static final int CONVERSION_ACTION_INVOKE_MARKET = 2;
  public static final int CONVERSION_ACTION_INVOKE_EXPLORER_DOWNLOAD_TAPTAP = 3;
  public static final int CONVERSION_ACTION_INVOKE_EXPLORER_DOWNLOAD_GAME = 4;
}
