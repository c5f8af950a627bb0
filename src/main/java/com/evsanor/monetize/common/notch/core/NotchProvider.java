package com.evsanor.monetize.common.notch.core;

import android.view.Window;

/**
 * 根据安卓系统判断是否为刘海屏，以及进行刘海屏高度获取
 */
public interface NotchProvider {

    /**
     * 1. 是否支持刘海屏
     * 2. 当前是否为刘海屏
     *
     * @param window window
     * @return true, 刘海屏手机
     */
    boolean hasNotch(Window window);

    /**
     * 获取刘海屏的高度
     *
     * @param window Window or Activity window
     * @return 刘海屏高度（px）
     */
    int getNotchHeight(Window window);
}
