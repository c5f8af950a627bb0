/*
 * Lazily picks one notch implementation for the running device and delegates notch detection and
 * height to it. Below Android O a default implementation is used. On O, RomChecker selects a
 * vendor-specific one, falling back to the default when none matches. From P on, the
 * implementation for the platform's own cutout support is used. The choice is made once and kept
 * in impl for the shared singleton.
 */
package com.evsanor.monetize.common.notch;

import android.os.Build;
import android.view.Window;

import com.evsanor.monetize.common.notch.core.AbstractNotchProvider;
import com.evsanor.monetize.common.notch.core.NotchProvider;
import com.evsanor.monetize.common.notch.rom.RomChecker;
import com.evsanor.monetize.common.notch.impl.DefaultNotchImpl;
import com.evsanor.monetize.common.notch.impl.HuaweiNotchImpl;
import com.evsanor.monetize.common.notch.impl.MiuiNotchImpl;
import com.evsanor.monetize.common.notch.impl.OppoNotchImpl;
import com.evsanor.monetize.common.notch.impl.PieNotchImpl;
import com.evsanor.monetize.common.notch.impl.VivoNotchImpl;

/**
 * 刘海屏Helper
 */
public class NotchHelper implements NotchProvider {

    private static NotchHelper instance;
    /**
     * Read once when the class loads; the branch initImpl takes depends only on this value and the
     * ROM check.
     */
    private static final int sdkVersion = Build.VERSION.SDK_INT;
    private NotchProvider impl = null;
    private boolean unsupported;
    private boolean notchFound;

    private NotchHelper() {
    }

    /**
     * Lazily creates the single shared instance, taking the lock only while instance is still
     * null.
     */
    public static NotchHelper getInstance() {
        if (instance == null) {
            synchronized (NotchHelper.class) {
                if (instance == null) {
                    instance = new NotchHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Every branch assigns a provider, so after this call impl is never null.
     */
    private void initImpl() {
        if (impl != null) {
            return;
        }
        AbstractNotchProvider abstractNotchProvider;
        if (sdkVersion < Build.VERSION_CODES.O) {
            abstractNotchProvider = new DefaultNotchImpl();
        } else if (sdkVersion < Build.VERSION_CODES.P) { //Android8.0 机型适配
            RomChecker.init();
            if (RomChecker.isMiui()) {
                abstractNotchProvider = new MiuiNotchImpl();
            } else if (RomChecker.isHuawei()) {
                abstractNotchProvider = new HuaweiNotchImpl();
            } else if (RomChecker.isOppo()) {
                abstractNotchProvider = new OppoNotchImpl();
            } else if (RomChecker.isVivo()) {
                abstractNotchProvider = new VivoNotchImpl();
            } else {
                abstractNotchProvider = new DefaultNotchImpl();
            }
        } else {
            abstractNotchProvider = new PieNotchImpl();

        }

        impl = abstractNotchProvider;
    }

    @Override
    public final boolean hasNotch(Window window) {
        if (!unsupported) {
            if (impl == null) {
                initImpl();
            }

            if (impl == null) {
                unsupported = true;
                notchFound = false;
            } else {
                // notchFound is refreshed on every call, so the result follows the window passed
                // in.
                notchFound = impl.hasNotch(window);
            }
        }
        return notchFound;
    }

    @Override
    public final int getNotchHeight(Window window) {
        if (impl == null) {
            initImpl();
        }
        if (impl == null) {
            // 0 px is returned when no provider is available.
            return 0;
        }
        return impl.getNotchHeight(window);
    }
}
