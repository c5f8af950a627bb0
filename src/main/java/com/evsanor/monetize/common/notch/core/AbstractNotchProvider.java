package com.evsanor.monetize.common.notch.core;

/**
 * 刘海屏抽象类
 */
public abstract class AbstractNotchProvider implements NotchProvider {
}
