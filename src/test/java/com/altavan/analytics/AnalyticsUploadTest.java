/*
 * Each test starts a local CloudServer, marks the device online and builds the analytics API,
 * database and upload-worker factory by hand as the app's Hilt component would. It then records a
 * video stay through a fake lifecycle and a login event directly on AnalyticsHelper. The worker
 * that recording enqueues must post both records to the server and delete them. Setup order
 * matters: MMKV before the user id, the DAOs before any recording, and WorkManager's custom
 * configuration before anything enqueues work.
 */
package com.altavan.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;

import com.altavan.analytics.api.AnalyticsAPI;
import com.altavan.analytics.db.AnalyticsDatabase;
import com.altavan.analytics.di.Module;
import com.altavan.analytics.di.Module_ProvideLoginEventDAOFactory;
import com.altavan.analytics.di.Module_ProvidePageEventDAOFactory;
import com.altavan.analytics.di.Module_ProvideWorkTimeDAOFactory;
import com.altavan.analytics.worker.UploadAnalyticsEventWorker_AssistedFactory_Impl;
import com.altavan.analytics.worker.UploadAnalyticsEventWorker_Factory;
import com.altavan.commlib.keeper.AppConfigKeeper;
import com.tencent.mmkv.MMKV;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.inject.Provider;

import cloud.AnalyticsArea;
import cloud.CloudServer;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A video page view and a login event are recorded, stored, and uploaded by the worker that
 * recording enqueues, to the cloud stand-in; what was sent is then gone from the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.tencent.mmkv")
public class AnalyticsUploadTest {

    /**
     * Started fresh for each test and stopped in tearDown; the test reads what the worker posted
     * from its records.
     */
    private CloudServer server;
    /**
     * The one database whose DAOs both AnalyticsHelper and the worker factory use, so the worker
     * deletes exactly the rows recording stored.
     */
    private AnalyticsDatabase database;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // the device is online
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Active network info must be set first, because setNetworkCapabilities below is keyed by
        // getActiveNetwork().
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Internet and validated capabilities together describe a usable connection, so work
        // waiting for the network can run.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // MMKV must be initialized before AppConfigKeeper writes the user id.
        MMKV.initialize(app);
        // Matches the user-1 later passed to observeVideoPage.
        AppConfigKeeper.instance.putString("user_id", "user-1");

        // Gson for bodies and the RxJava2 adapter for the API's call types; the base URL sends
        // every upload to the local server.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(server.baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        AnalyticsAPI api = Module.INSTANCE.provideAnalyticsAPI(retrofit);
        database = Module.INSTANCE.provideAnalyticsDatabase(app);

        // The helper gets the context and the three DAOs before any event is recorded; recording
        // before these setters would have nowhere to store.
        AnalyticsHelper.INSTANCE.setContext(app);
        AnalyticsHelper.INSTANCE.setPageEventDAO(database.getPageEventDAO());
        AnalyticsHelper.INSTANCE.setLoginEventDAO(database.getLoginEventDAO());
        AnalyticsHelper.INSTANCE.setWorkTimeDAO(database.getWorkTimeDAO());

        // the worker map as the app's component builds it
        UploadAnalyticsEventWorker_Factory factory = UploadAnalyticsEventWorker_Factory.create(
                () -> api,
                Module_ProvidePageEventDAOFactory.create(() -> database),
                Module_ProvideLoginEventDAOFactory.create(() -> database),
                Module_ProvideWorkTimeDAOFactory.create(() -> database));
        // The raw cast bridges the assisted factory's concrete generic type to the wildcard type
        // HiltWorkerFactory's map expects.
        Provider<WorkerAssistedFactory<? extends ListenableWorker>> provider =
                (Provider) UploadAnalyticsEventWorker_AssistedFactory_Impl.create(factory);
        // HiltWorkerFactory looks workers up by class name, so the key must be the worker's fully
        // qualified name.
        Map<String, Provider<WorkerAssistedFactory<? extends ListenableWorker>>> workers =
                Collections.singletonMap("com.altavan.analytics.worker.UploadAnalyticsEventWorker", provider);
        // Must precede any WorkManager.getInstance call, including the one recording makes when it
        // enqueues the upload.
        WorkManager.initialize(app, new Configuration.Builder()
                .setWorkerFactory(new HiltWorkerFactory(workers))
                .build());
    }

    @After
    public void tearDown() {
        // Closed before the server stops, so no upload is still writing to it.
        database.close();
        server.stop();
    }

    /**
     * Polls for up to 15 s, idling the main looper every 50 ms so posted main-thread work runs;
     * the final assert fails the test if the condition never held.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void pageViewAndEventAreUploadedAndRemoved() throws Exception {
        LifecycleOwner owner = new LifecycleOwner() {
            // createUnsafe skips LifecycleRegistry's main-thread checks.
            final LifecycleRegistry registry = LifecycleRegistry.createUnsafe(this);

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        // The cast holds because getLifecycle returns the registry created above.
        LifecycleRegistry lifecycle = (LifecycleRegistry) owner.getLifecycle();
        // Observing before the state changes means the move to RESUMED and back to STARTED
        // delivers ON_RESUME and ON_PAUSE, which bound the measured stay.
        AnalyticsHelper.INSTANCE.observeVideoPage(lifecycle, "works-7", "user-1");
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        Thread.sleep(4_200); // the watch log keeps stays of more than 3 s
        lifecycle.setCurrentState(Lifecycle.State.STARTED);

        // Type 3 and success 0 are asserted back unchanged below; device is not passed here but
        // arrives as 1.
        AnalyticsHelper.INSTANCE.recordLoginEvent(3, 0, null, null);

        // The lists are read again inside the await conditions, so they grow as the server
        // receives posts.
        List<Map<String, String>> watched = AnalyticsArea.records(server, "analytics.addUserWorkReadLog");
        List<Map<String, String>> logins = AnalyticsArea.records(server, "analytics.addLoginLog");
        await(() -> watched.size() == 1 && logins.size() == 1);
        // The second wait proves the worker deleted what it sent from both tables.
        await(() -> database.getWorkTimeDAO().getAll().isEmpty() && database.getLoginEventDAO().getAll().isEmpty());

        assertEquals("works-7", watched.get(0).get("worksId"));
        long stay = Long.parseLong(watched.get(0).get("stay"));
        // The stay is in seconds: 4.2 s of sleep truncates to 4, and up to 6 allows for slow runs.
        assertTrue("stay " + stay, stay >= 4 && stay <= 6);
        assertEquals("3", logins.get(0).get("type"));
        assertEquals("0", logins.get(0).get("success"));
        assertEquals("1", logins.get(0).get("device"));
    }
}
