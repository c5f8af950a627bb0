/*
 * Static helpers for resource lookup by name, screen size, hashing, package and signature queries,
 * URI handling and opening URLs. Most methods catch failures and return a neutral value ("", null,
 * false or the input) instead of throwing. The getIdentifier-based lookups return 0 when no
 * resource of that name and type exists.
 */
package com.evsanor.monetize.common.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evsanor.monetize.common.Logger;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

public final class Utils {
    public static int getDrawableId(Context context, String imgName) {
        return context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
    }

    public static String getPackageName(Context context) {
        try {
            String packageName = context.getPackageName();
            // The name is round-tripped through the package manager, so on failure the result is
            // "" rather than the context's own name.
            return context.getPackageManager().getPackageInfo(packageName, 0).packageName;
        } catch (Exception e) {
            Logger.error("Could not get package name " + e.getMessage());
            e.printStackTrace();
            return "";
        }
    }

    public static String getRealPathFromUri(Context context, Uri contentUri) {
        // The URI's own path is the fallback when no query is made or the cursor lookup fails.
        String path = contentUri.getPath();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);

            if (cursor != null) {
                try {
                    // Reads the DATA column of the first row; an absent column gives index -1,
                    // getString then throws into the catch, and the fallback path is kept.
                    cursor.moveToFirst();
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    path = cursor.getString(index);
                } catch (Exception e) {
                    Logger.error("Could not get real path");
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        }

        return path;
    }

    public static String sha1(String value) {
        StringBuilder output = new StringBuilder();

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            String fmt = "%02X";

            byte[] currentBytes;
            // Uses UTF-8 explicitly on KitKat and later, and the platform default charset before
            // that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                currentBytes = value.getBytes(StandardCharsets.UTF_8);
            } else {
                currentBytes = value.getBytes();
            }

            messageDigest.update(currentBytes, 0, currentBytes.length);
            byte[] digest = messageDigest.digest();
            for (byte currentByte : digest) {
                // Each byte becomes two upper-case hex digits that are lowered afterwards, e.g.
                // 0x0A gives "0A" then "0a"; the 20-byte digest yields 40 characters.
                output.append(String.format(fmt, currentByte));
            }

            return output.toString().toLowerCase(Locale.US);
        } catch (Exception e) {
            Logger.error("Unable to generate sha1 " + e.getMessage());
            e.printStackTrace();
        }

        // Reached only when hashing throws.
        return "";
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is skipped and an IOException from close is swallowed; runtime exceptions still
        // propagate.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // Ignore
        }
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Width in pixels of the default display as reported by getMetrics, which follows the
        // current orientation.
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static String stripQuery(String url) {
        try {
            // Keeps scheme, authority, path and fragment and drops only the query; if parsing or
            // rebuilding throws, the input is returned unchanged.
            return Uri.parse(url).buildUpon().clearQuery().build().toString();
        } catch (Exception ignored) {
        }

        return url;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    @SuppressLint("PackageManagerGetSignatures")
    public static String getAppSignatureMd5(Context context) {
        final String packageName = getPackageName(context);

        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Hashes only the first signing certificate; the result is 32 lowercase hex
            // characters.
            final Signature sigs = packageInfo.signatures[0];

            MessageDigest signatureMD5 = MessageDigest.getInstance("md5");
            signatureMD5.update(sigs.toByteArray());

            final byte[] digest = signatureMD5.digest();
            final StringBuilder stringBuilder = new StringBuilder();

            for (byte aDigest : digest) {
                // Masking with 255 gives the unsigned byte value, so -1 formats as "ff".
                stringBuilder.append(String.format("%02x", aDigest & 255));
            }

            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException | PackageManager.NameNotFoundException e) {
            Logger.error("Could not get signature " + e.getMessage());
            e.printStackTrace();
        }

        // null when the package or the MD5 algorithm cannot be found.
        return null;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Scans every installed application for an exact name match; any exception reads as
            // not installed.
            final List<ApplicationInfo> applications = context.getPackageManager().getInstalledApplications(0);

            for (ApplicationInfo applicationInfo : applications) {
                if (applicationInfo.packageName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    public static void openUrl(Context context, String url) {
        // Nothing is caught here, so an ActivityNotFoundException reaches the caller when no app
        // handles the URL.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
