/*
 * Reads Android system properties through reflection on the hidden android.os.SystemProperties
 * class. Constructing the singleton looks up its static get(String) method and stores it in a
 * static field. getProperty is static and uses that field, so it returns an empty string until
 * getInstance has been called at least once.
 */
package com.evsanor.monetize.common.notch.rom;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * SystemPropertiesReader
 * 通过反射读取 android.os.SystemProperties
 */
public class SystemPropertiesReader {

    /**
     * 单例
     */
    private static SystemPropertiesReader instance;
    /**
     * tag
     */
    private final static String tag = SystemPropertiesReader.class.getSimpleName();
    /**
     * SystemProperties.get
     */
    private static Method getMethod;

    private SystemPropertiesReader() {
        // If the class or method is not found, getMethod stays null, which getProperty treats as
        // no value.
        getMethod = findGetMethod(loadClass("android.os.SystemProperties"));
    }

    public static SystemPropertiesReader getInstance() {
        if (instance == null) {
            synchronized (SystemPropertiesReader.class) {
                if (instance == null) {
                    instance = new SystemPropertiesReader();
                }
            }
        }
        return instance;
    }

    private static Method findGetMethod(Class cls) {
        if (cls != null) {
            try {
                return cls.getMethod("get", String.class);
            } catch (Exception e) {
                Log.e(tag, e.getMessage());
            }
        }
        return null;
    }

    /**
     * 通过反射调用获取系统属性
     *
     * @param key key
     * @return value
     */
    public static String getProperty(String key) {
        if (key == null) {
            return "";
        }
        String value = "";
        try {
            // invoke gets null as its target because get is static; the result is trimmed.
            value = (String) (getMethod != null ? getMethod.invoke(null, key) : null);
            if (value != null) {
                value = value.trim();
            }
        } catch (Exception e) {
            //do nothing
        }
        // A null key, a missing method, an exception or a null result all yield an empty string.
        return value == null ? "" : value;
    }

    private static Class loadClass(String className) {
        Class cls;

        try {
            // Tries Class.forName first and then the system class loader, logging each miss and
            // returning null if both fail.
            cls = Class.forName(className);
            return cls;
        } catch (ClassNotFoundException e) {
            Log.e(tag, e.getMessage());
        }

        try {
            cls = ClassLoader.getSystemClassLoader().loadClass(className);
            return cls;
        } catch (ClassNotFoundException e) {
            Log.e(tag, e.getMessage());
        }

        return null;
    }
}
