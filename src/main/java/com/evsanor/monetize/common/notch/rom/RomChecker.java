/*
 * init reads four system properties once and caches a flag for each, set when the property is
 * non-empty. The getters only return those flags, so all of them stay false until init has run.
 */
package com.evsanor.monetize.common.notch.rom;

/**
 * Tells the phone maker's ROM from the system properties only that ROM sets.
 */
public class RomChecker {
    private static boolean miui;
    private static boolean huawei;
    private static boolean oppo;
    private static boolean vivo;

    public static void init() {
        SystemPropertiesReader reader = SystemPropertiesReader.getInstance();
        // An absent property reads as empty here, which leaves the flag false.
        miui = !reader.getProperty("ro.miui.ui.version.name").isEmpty();
        huawei = !reader.getProperty("ro.build.version.emui").isEmpty();
        oppo = !reader.getProperty("ro.build.version.opporom").isEmpty();
        vivo = !reader.getProperty("ro.vivo.os.version").isEmpty();
    }

    public static boolean isMiui() {
        return miui;
    }

    public static boolean isHuawei() {
        return huawei;
    }

    public static boolean isOppo() {
        return oppo;
    }

    public static boolean isVivo() {
        return vivo;
    }
}
