/*
 * Sets itself up on the first getInstance call that can reach the Application through
 * ActivityThread by reflection. From then on it reads design_width_in_dp and adapts the activity's
 * and the application's resources as each activity is created, between the listener's before and
 * after calls.
 */
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import me.jessyan.autosize.utils.AutoSizeLog;

/**
 * Stand-in (AndroidAutoSize): the adaptation settings the app sets. On first use (the library starts
 * itself with the process) it reads the design size from the manifest's meta-data (design_width_in_dp;
 * the app's design width, 375, where the manifest names none)
 * and from then on adapts each activity as it is created, telling the onAdaptListener before and after.
 */
public final class AutoSizeConfig {

    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private final UnitsManager unitsManager = new UnitsManager();
    private onAdaptListener onAdaptListener;
    /**
     * Stays 0 unless setScreenWidth is called, and AutoSizeCompat then falls back to the display's
     * width; AndroidAutoSize itself reads the screen size when it initialises.
     */
    private int screenWidth;
    private int screenHeight;
    private int designWidthInDp = 375;

    private boolean initialised;

    public static synchronized AutoSizeConfig getInstance() {
        if (!INSTANCE.initialised) {
            Application application = currentApplication();
            if (application != null) {
                INSTANCE.init(application);
            }
        }
        return INSTANCE;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    AutoSizeConfig init(final Application application) {
        initialised = true;
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                designWidthInDp = info.metaData.getInt("design_width_in_dp", designWidthInDp);
            }
        } catch (PackageManager.NameNotFoundException e) {
            AutoSizeLog.d("no meta-data: " + e);
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (onAdaptListener != null) {
                    onAdaptListener.onAdaptBefore(activity, activity);
                }
                AutoSizeCompat.autoConvertDensityOfGlobal(activity.getResources());
                AutoSizeCompat.autoConvertDensityOfGlobal(application.getResources());
                if (onAdaptListener != null) {
                    onAdaptListener.onAdaptAfter(activity, activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        return this;
    }

    public AutoSizeConfig setOnAdaptListener(onAdaptListener listener) {
        this.onAdaptListener = listener;
        return this;
    }

    public onAdaptListener getOnAdaptListener() {
        return onAdaptListener;
    }

    public UnitsManager getUnitsManager() {
        return unitsManager;
    }

    public AutoSizeConfig setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
        return this;
    }

    public AutoSizeConfig setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
        return this;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public AutoSizeConfig setDesignWidthInDp(int designWidthInDp) {
        this.designWidthInDp = designWidthInDp;
        return this;
    }

    public int getDesignWidthInDp() {
        return designWidthInDp;
    }
}
