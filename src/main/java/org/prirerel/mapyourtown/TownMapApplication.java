/*
 * Holds app-wide helpers: a static application context set on the first onCreate, a writability
 * test, a reflective lookup of the external files directories, and an emulator check based on
 * build properties. attachBaseContext passes the application to ContextHook right after the base
 * context is attached. The other overrides only call through to Application.
 */
package org.prirerel.mapyourtown;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import j0.ContextHook;

public class TownMapApplication extends Application {

    /**
     * Set in the constructor, which runs before attachBaseContext and onCreate.
     */
    private static TownMapApplication instance = null;
    private static Context appContext;

    public TownMapApplication() {
        instance = this;
    }

    /**
     * Tests writability by creating a temp file in path and then deleting it; any exception during
     * creation yields false.
     */
    public static boolean isWritable(File path) {
        File file = null;
        try {
            file = File.createTempFile("temp", null, path);
        } catch (Exception e) {}
        if (file == null || !file.exists()) {
            return false;
        } else {
            file.delete();
            return true;
        }
    }

    /**
     * Null until onCreate has run, and appPackageName throws a NullPointerException until then.
     */
    public static Context getContext() {
        return appContext;
    }

    public static String appPackageName()
    {
        return appContext.getPackageName();
    }

    public static File[] getExternalFilesDirsCompat(Context context)
    {
        try
        {
            // getExternalFilesDirs is looked up by reflection at run time. Each reflective failure
            // caught below returns null, so callers must handle a null array.
            return (File[])Context.class.getMethod("getExternalFilesDirs", new Class[] { String.class }).invoke(context, new Object[] { new String() });
        }
        catch (InvocationTargetException e)
        {
            return null;
        }
        catch (NoSuchMethodException e)
        {
            return null;
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
        catch (IllegalAccessException e)
        {
            return null;
        }
    }

    // check for emulator
    public static boolean isEmulator() {
        // Any build match returns true at once. Otherwise brand and device must both start with
        // generic, and the product is checked last.
        boolean isEmulatorByBuild = Build.FINGERPRINT.startsWith("generic") ||
                Build.FINGERPRINT.startsWith("unknown") ||
                Build.MODEL.contains("google_sdk") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for x86") ||
                Build.MANUFACTURER.contains("Genymotion");
        if(isEmulatorByBuild) return true;
        boolean isEmulatorByBrand = (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        if(isEmulatorByBrand) return true;
        boolean isEmulatorByProduct = "google_sdk".equals(Build.PRODUCT);
        return isEmulatorByProduct;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ContextHook.attach(this);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned only once, so later onCreate calls keep the first context.
        if (appContext == null) {
            appContext = getApplicationContext();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
