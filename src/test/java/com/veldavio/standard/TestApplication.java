/*
 * Subclasses the real application and changes only one ApplicationInfo field. getDir creates the
 * private folder if it is missing, and the rest of startup runs unchanged.
 */
package com.veldavio.standard;

/**
 * The app as Robolectric runs it: Robolectric gives the app no native library folder, which a
 * phone has and Fresco's SoLoader reads, so one is set before the app starts.
 */
public class TestApplication extends FoodStandardApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getDir("lib", MODE_PRIVATE).getAbsolutePath();
        super.onCreate();
    }
}
