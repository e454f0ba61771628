/*
 * Application entry point. It applies the saved language to the base context, initialises storage,
 * crash reporting, logging, analytics, support and state-view libraries on the main thread, and
 * then moves screen adaptation, protocol setup, language loading, the RxJava error handler and
 * address loading onto a background thread. It also serves error text to AppModelHelper through
 * lookup, and gives WorkManager the Hilt worker factory.
 */
package com.altavan.sportdv;

import android.app.Activity;
import android.content.Context;
import android.system.Os;

import androidx.hilt.work.HiltWorkerFactory;
import androidx.work.Configuration;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.kingja.loadsir.callback.SuccessCallback;
import com.kingja.loadsir.core.LoadSir;
import com.altavan.analytics.AnalyticsHelper;
import com.altavan.commlib.keeper.AppConfigKeeper;
import com.altavan.commlib.CrashHandler;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.selectimage.AppModelHelper;
import com.altavan.commlib.selectimage.AppModelService;
import com.altavan.commlib.utils.AddressUtilKt;
import com.altavan.commlib.utils.ChangeLanguageHelper;
import com.altavan.commlib.utils.UMengUtils;
import com.altavan.commlib.utils.ZendeskUtils;
import com.altavan.commlib.widget.loadsir.ContactStateCallback;
import com.altavan.commlib.widget.loadsir.EmptyCallback;
import com.altavan.commlib.widget.loadsir.ErrorCallback;
import com.altavan.commlib.widget.loadsir.LoadingCallback;
import com.altavan.commlib.widget.loadsir.WhiteCallback;
import com.altavan.sportdv.net.protocol.DeviceProtocolProvider;
import com.altavan.sportdv.rxjava.RequestErrorData;
import com.altavan.sportdv.utils.BugllyHelper;
import com.tencent.mmkv.MMKV;

import dagger.hilt.android.HiltAndroidApp;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.Locale;

import javax.inject.Inject;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.onAdaptListener;
import me.jessyan.autosize.unit.Subunits;
import me.jessyan.autosize.utils.AutoSizeLog;
import me.jessyan.autosize.utils.ScreenUtils;

@HiltAndroidApp
public class SportApplication extends Hilt_SportApplication implements AppModelService, Configuration.Provider {
    /**
     * Set in onCreate; it stays null until then, and initData and MMKV depend on it.
     */
    public static SportApplication instance;


    public static SportApplication getInstance() {
        return instance;
    }

    @Override
    public String lookup(int code, String message) {
        return RequestErrorData.getRequestErrorData(code, message);
    }

    static {
        // Runs once when the class loads, before any instance exists, and overwrites any existing
        // value; errors are printed and startup continues.
        try {
            Os.setenv("KMP_DUPLICATE_LIB_OK", "TRUE", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context with the saved language setting, so resources resolve in that
        // language from the start.
        super.attachBaseContext(ChangeLanguageHelper.wrapContext(base, ChangeLanguageHelper.getLanguageSetting(base)));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before MMKV.initialize and initData, because both read the instance through
        // getInstance.
        instance = this;

        MMKV.initialize(SportApplication.getInstance());

        initData();
    }

    private void initData() {
        // 增加异常捕获
        try {
            // The whole body shares one try block, so an exception here skips every later step,
            // including LoadSir setup and the background thread.
            BugllyHelper.INSTANCE.init(this);
            // The build's flavor (the channel its analytics name), read by the share dialog and store links.
            AppConfigKeeper.INSTANCE.putString("APP_FLAVOR", "amazon");
            // isInitEnabled returns true, so logging, analytics, Fresco, Zendesk, crash handling
            // and UMeng always initialise.
            if (isInitEnabled()) {
                LogUtil.initLogger(this);

                LogUtil.logVerbose("开始启动 initData");

                AnalyticsHelper.INSTANCE.init(this, "amazon", "YOUR_ANALYTICS_APP_KEY");

                Fresco.initialize(this);

                ZendeskUtils.INSTANCE.initZendesk(this);

                CrashHandler.getInstance().init(this);

                UMengUtils.initAnalytics("amazon", this);
            }

            // Registers the five state views that screens can switch to; SuccessCallback as the
            // default means registered views start by showing their content.
            LoadSir.beginBuilder()
                    .addCallback(new LoadingCallback())
                    .addCallback(new ErrorCallback())
                    .addCallback(new EmptyCallback())
                    .addCallback(new WhiteCallback())
                    .addCallback(new ContactStateCallback())
                    .setDefaultCallback(SuccessCallback.class)
                    .commit();

            AppModelHelper.getInstance().setService(SportApplication.getInstance());

            // These steps run off the main thread and can still be in progress when the first
            // activity starts.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Before each adaptation, the width (index 0) and height (index 1) are
                    // refreshed from the target activity's screen, and sizes use millimetre
                    // subunits instead of dp.
                    AutoSizeConfig.getInstance().setOnAdaptListener(new onAdaptListener() {
                        @Override
                        public void onAdaptBefore(Object target, Activity activity) {
                            ScreenUtils.getScreenSize(activity);
                            AutoSizeConfig.getInstance().setScreenWidth(ScreenUtils.getScreenSize(activity)[0]);
                            AutoSizeConfig.getInstance().setScreenHeight(ScreenUtils.getScreenSize(activity)[1]);

                            AutoSizeLog.d(String.format(Locale.ENGLISH, "%s onAdaptBefore!", target.getClass().getName()));
                        }

                        @Override
                        public void onAdaptAfter(Object target, Activity activity) {
                            AutoSizeLog.d(String.format(Locale.ENGLISH, "%s onAdaptAfter!", target.getClass().getName()));
                        }
                    }).getUnitsManager().setSupportDP(false).setSupportSubunits(Subunits.MM);


                    DeviceProtocolProvider.init();

                    ChangeLanguageHelper.loadLanguageSetting(SportApplication.getInstance());

                    // Errors that RxJava cannot deliver to a subscriber are logged instead of
                    // reaching the default handler.
                    RxJavaPlugins.setErrorHandler(e -> {
                        LogUtil.logDebugException("未捕获的异常:", e);
                    });

                    AddressUtilKt.loadAddressAsync(SportApplication.getInstance());
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        // 低内存的时候执行
        super.onLowMemory();
        // Frees Glide's in-memory cache when the system reports low memory.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        // 程序在内存清理的时候执行
        super.onTrimMemory(level);
        // When the UI is hidden, the cache is cleared in full; in every case, Glide is then told
        // the trim level.
        if (level == TRIM_MEMORY_UI_HIDDEN)
            Glide.get(this).clearMemory();
        Glide.get(this).trimMemory(level);
    }

    // Note - Work Manager Hilt factory
    @Inject
    public HiltWorkerFactory workerFactory;

    /**
     * WorkManager builds workers through workerFactory, which inject sets in
     * Hilt_SportApplication.onCreate.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder()
                .setWorkerFactory(workerFactory)
                .build();
    }

    public final boolean isInitEnabled() {
        return true;
    }

}
