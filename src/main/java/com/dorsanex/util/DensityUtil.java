/*
 * Static helpers for the app's screen and package queries. Each method reads from the Context it
 * is given and keeps no state of its own. dpToPx and readString are plain aliases of dip2px and
 * streamToString.
 */
package com.dorsanex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Screen sizes, dp conversion, installed-app checks and reading a stream to a String.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5, where plain truncation would give 4.
        return (int) (dp * scale + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when no package has that name, and that
            // exception is the only thing checked here.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reads the whole stream as UTF-8 and closes it.
     */
    public static String streamToString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, and only the n bytes it filled are copied.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The finally block closes the stream even when reading or decoding fails.
            in.close();
        }
    }

    public static String readString(InputStream in) throws IOException {
        return streamToString(in);
    }
}
