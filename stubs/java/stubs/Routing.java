// Stand-in for DNS: sends the SDK's http(s)://*.example URLs to the local AdServer.
package stubs;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class Routing {
    private static final String KEY = "stubs.Routing.installed";

    /** Installs the URL handler factory once per JVM; other hosts still go to the JDK's handlers. */
    public static void install() throws MalformedURLException {
        synchronized (System.getProperties()) {
            if (System.getProperty(KEY) != null) {
                return;
            }
            // made before the factory, so they keep the JDK's handlers; URLs made against them inherit them
            final URL https = new URL("https://localhost/");
            final URL http = new URL("http://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> {
                if (!protocol.equals("https") && !protocol.equals("http")) {
                    return null;
                }
                final URL jdk = protocol.equals("https") ? https : http;
                return new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        if (!u.getHost().endsWith(".example")) {
                            return new URL(jdk, u.toString()).openConnection();
                        }
                        // Unlike real DNS, every .example host, https included, goes over plain
                        // http to the local AdServer port, keeping its name only in
                        // X-Original-Host.
                        URLConnection connection = new URL(http, "http://127.0.0.1:"
                                + System.getProperty("stubs.AdServer.port") + u.getFile()).openConnection();
                        connection.setRequestProperty("X-Original-Host", u.getHost());
                        return connection;
                    }

                    @Override
                    protected int getDefaultPort() {
                        return jdk.getDefaultPort();
                    }
                };
            });
            System.setProperty(KEY, "true");
        }
    }
}
