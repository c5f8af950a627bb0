/*
 * Holds the four settings that Monetize.init copies into MonetizeManager: app id, app name,
 * texture-view flag and debug flag. Values are collected on the nested Builder, whose setters
 * return the builder for chaining, and build() copies them into an instance that has only getters,
 * so a built config cannot be changed.
 */
package com.evsanor.monetize;

import com.evsanor.monetize.common.Preconditions;

/**
 * Configuration for Monetize.
 */
public class MonetizeConfig {

  private String mAppId;
  private String mAppName;
  private boolean mUseTextureView;
  private boolean mIsDebug;

  private MonetizeConfig(Builder builder) {
    mAppId = builder.mAppId;
    mAppName = builder.mAppName;
    mUseTextureView = builder.mUseTextureView;
    mIsDebug = builder.mIsDebug;

    // The id and name are checked here, only when build() runs, so the builder setters may be
    // called in any order and the check sees the values as they stand at build time.
    Preconditions.checkNotNull(mAppId, "AppId could not be null");
    Preconditions.checkNotNull(mAppName, "AppName could not be null");
  }

  public String getAppId() {
    return mAppId;
  }

  public String getAppName() {
    return mAppName;
  }

  public boolean isDebug() {
    return mIsDebug;
  }

  public boolean isUseTextureView() {
    return mUseTextureView;
  }

  public static class Builder {
    private String mAppId;
    private String mAppName;
    /**
     * Both flags stay false unless their setters are called.
     */
    private boolean mUseTextureView = false;
    private boolean mIsDebug = false;

    /**
     * Set application id
     */
    public Builder appId(String appId) {
      mAppId = appId;
      return this;
    }

    /**
     * Set application name
     */
    public Builder appName(String appName) {
      mAppName = appName;
      return this;
    }

    public MonetizeConfig build() {
      return new MonetizeConfig(this);
    }

    /**
     * Set log status true or false. Default false
     */
    public Builder debug(boolean debug) {
      mIsDebug = debug;
      return this;
    }

    /**
     * Set whether to use texture view. Default false
     */
    public Builder useTextureView(boolean useTextureView) {
      mUseTextureView = useTextureView;
      return this;
    }
  }
}
