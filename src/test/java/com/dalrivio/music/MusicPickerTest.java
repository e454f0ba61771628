package com.dalrivio.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dalrivio.bean.MusicData;
import com.dalrivio.music.api.MusicContract;
import com.dalrivio.music.database.MusicLikeData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

import res.ResServer;
import start.Host;

/**
 * The music picker, started as Android starts it from the manifest (the screens that open it are not
 * in the build), after a start that initialised the editor SDK: its library pages come from the
 * resource server, a tapped track is downloaded and previewed, and "Use" hands it back through
 * MusicContract; a liked track is listed under the favourites.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.dalrivio.music.sandbox")
public class MusicPickerTest {

    // One server for the class: the SDK reads its address once (its settings are static).
    private static ResServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ResServer.start(0);
        System.setProperty("editor.res.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("editor.res.url");
    }

    /**
     * The app's crash handler chains to the handler it finds at each start; starts of earlier
     * tests in this sandbox left it set to itself, so it is cleared before the app starts again.
     */
    @Before
    public void clearCrashHandlerOfEarlierStarts() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void aLibraryTrackIsDownloadedAndComesBackThroughTheContract() {
        Host host = new Host();
        host.launch();
        host.tap("btn_agree");
        host.launch();
        Activity picker = host.startActivity("com.dalrivio.music.MusicActivity");
        host.settle(1500);
        // The first sort of the music library opens; its page lists the server's tracks.
        assertNotNull(host.find("music2 2"));
        assertTrue(server.requests.contains("POST /data music2/music2-1"));

        host.tap("name");
        host.settle(2000);
        host.tap("item_add");

        ShadowActivity shadow = shadowOf(picker);
        assertTrue(picker.isFinishing());
        MusicContract.IResult result = new MusicContract().parseResult(shadow.getResultCode(), shadow.getResultIntent());
        assertNotNull(result);
        MusicData music = result.getMusicData();
        assertEquals(server.baseUrl() + "/files/music2-music2-1-2.wav", music.getUrlPath());
        assertTrue(new File(music.getLocalPath()).isFile());
    }

    @Test
    public void aLikedTrackIsListedUnderFavourites() {
        Host host = new Host();
        // The camera SDK's init opens the picker's stores, as an app that uses it does.
        com.dalrivio.camera.api.SdkEntry.init(host.application(), host.application().getExternalFilesDir("ve").getPath(), null);
        host.startActivity("com.dalrivio.music.MusicActivity");
        host.settle(1500);
        // The last row of the first sort's page is liked; the favourites page lists it.
        host.tap("ivCollect");
        host.tap("Favourites");
        assertTrue(host.screen().contains("text name: music2 2\n"));
        assertFalse(host.screen().contains("text name: music2 1\n"));
        List<MusicData> liked = MusicLikeData.getInstance().queryByType(1);
        assertEquals(1, liked.size());
        assertEquals(server.baseUrl() + "/files/music2-music2-1-2.wav", liked.get(0).getUrlPath());
    }

    @Test
    public void aLinkTabLeftWhileItsLinkIsReadClosesOnlyTheLoadingDialog() {
        Host host = new Host();
        com.dalrivio.camera.api.SdkEntry.init(host.application(), host.application().getExternalFilesDir("ve").getPath(), null);
        Activity picker = host.startActivity("com.dalrivio.music.MusicActivity");
        host.settle(1500);
        host.tap("Import");
        host.type("etUrl", "https://video.example/v/123");
        // The link goes to the server (which reads none), and the video tab is opened before the answer.
        host.find("ivDown").performClick();
        host.find("rbImportVideo").performClick();
        host.settle(2000);
        assertEquals(picker, host.top());
        assertEquals(null, ((MusicActivity) picker).loadingDialog);
    }

    @Test
    public void aSearchListsTheServersMatchingTracksAndTheChosenOneComesBack() {
        Host host = new Host();
        com.dalrivio.camera.api.SdkEntry.init(host.application(), host.application().getExternalFilesDir("ve").getPath(), null);
        Activity picker = host.startActivity("com.dalrivio.music.MusicActivity");
        host.settle(1500);
        host.tap("ivSearch");
        host.type("etSearch", "3");
        ((TextView) host.find("etSearch")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle(3000);
        // The library's tracks named with the text, from both sorts; the others are not listed.
        String screen = host.screen();
        assertTrue(screen, screen.contains("text name: music2 3\n"));
        assertFalse(screen, screen.contains("text name: music2 1\n"));

        // The first track under the library's heading is downloaded, then used.
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) host.find("rvData");
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.down_state).performClick();
        host.settle(2000);
        host.tap("item_add");
        ShadowActivity shadow = shadowOf(picker);
        assertTrue(picker.isFinishing());
        MusicContract.IResult result = new MusicContract().parseResult(shadow.getResultCode(), shadow.getResultIntent());
        assertNotNull(result);
        assertTrue(result.getMusicData().getUrlPath().endsWith("-3.wav"));
        assertTrue(new File(result.getMusicData().getLocalPath()).isFile());
    }
}
