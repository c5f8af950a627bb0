// Stand-in for the device and network around the SDK in Robolectric runs: ad server, routing, no Play services.
package stubs;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Environment;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

public final class Host {

    /** Call in each test (or the example) before the SDK runs. */
    public static void setUp() throws IOException {
        AdServer.start();
        Routing.install();
        // no Play services: the advertising id bind fails at once instead of waiting 10 s
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // an installed app is signed
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082016a30820113a003020102")};
        // as on a device, the public directories (Download, ...) lie on the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }
}
