package com.pelvovik.captions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.edit.EditorStart;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.mvp.model.Audio2TextModel;
import com.pelvovik.mvp.model.SubtitleFragmentModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

import asr.AsrServer;
import asr.TencentAsrServer;
import res.ResServer;
import start.Host;

/**
 * Speech to captions in the editor on a phone in English: a picked 5 s video, the text menu's
 * "identify subtitles" (enabled by the keys the start hands on, see {@link #openIdentifyPanel}), the identify
 * panel's confirm; the clip's sound goes to the private-cloud engine (the stand-in asr.AsrServer, which recognises nothing and answers one placeholder cue per 2 s of the upload)
 * and its SRT becomes captions on the timeline. A phone in Chinese: {@link FunAsrTest}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.captions.sandbox", "com.alvaza"})
public class SpeechToCaptionsTest {
    private static ResServer res;
    private static AsrServer asr;
    private Host host;
    private AbstractEditActivity editor;
    /** The UI configuration before a test chose another engine (the editor's settings outlive a test). */
    private UIConfiguration started;

    /** The editor reads the addresses once per sandbox (SdkService's UI configuration), so the servers stay. */
    private static void servers() throws IOException {
        if (res == null) {
            res = ResServer.start(0);
            asr = AsrServer.start(0);
        }
        System.setProperty("editor.res.url", res.baseUrl());
        System.setProperty("editor.asr.url", asr.baseUrl());
        synchronized (asr.requests) {
            asr.requests.clear();
        }
    }

    @After
    public void startingEngine() {
        if (started != null) {
            SdkEntry.getSdkService().initConfiguration(null, started);
        }
    }

    @Before
    public void openEditor() throws Exception {
        host = new Host();
        EditorStart.signedIn().stop();
        servers();
        withSoundTrack(EditorStart.addVideo(host.application(), "talk.mp4", 5000));
        EditorStart.startApp(host);
        editor = EditorStart.pickFirstVideo(host);
    }

    /**
     * The private-cloud engine on an English phone: the identify panel's language list (the editor's
     * assets/asr/private_en_lang.json) offers English first; Japanese picked from the list goes
     * through FasterWhisperAsr (upload, make, poll, SRT).
     */
    @Test
    public void aLanguagePickedGoesThroughFasterWhisper() {
        openIdentifyPanel(host);
        assertEquals("English", ((TextView) host.await("tvMore")).getText().toString());
        host.tap("tvMore");
        host.tap("Japanese");
        host.tap("ivLanguageSure");
        assertEquals("Japanese", ((TextView) host.find("tvMore")).getText().toString());
        host.tap("btnSure");
        waitForWords(host, editor);

        synchronized (asr.requests) {
            assertTrue(asr.requests.toString(), asr.requests.contains("POST /upload/file"));
            String make = asr.requests.get(2);
            assertTrue(asr.requests.toString(), make.startsWith("POST /asr make"));
            assertTrue(make, make.contains("\"method\":\"faster-whisper\""));
            assertTrue(make, make.contains("\"language\":\"ja\""));
            assertTrue(make, make.contains("\"format\":\"srt\""));
        }
        // 5 s of sound: cues 0-2, 2-4, 4-5 s
        assertEquals(3, editor.editDataHandler.getWords().size());
        assertEquals("speech 2", editor.editDataHandler.getWords().get(1).getCaptionItem().getTextContent());
    }

    /**
     * The text menu's "identify subtitles" from the start. The editor enables it only once the speech
     * service's keys are set (EditMenuFragment.updateSubtitleButtons, SubtitleFragmentModel.isConfigured):
     * the app's start hands them on (SplashActivity, SDKUtils.initializeSdk).
     */
    static void openIdentifyPanel(Host host) {
        host.tap("rb_text");
        View identify = host.await("btn_identify_subtitles");
        assertTrue("the start hands the speech service's keys to the editor", identify.isEnabled());
        host.tap("btn_identify_subtitles");
        host.settle(800);
    }

    /** The engine the app embedding the editor chooses (its UI configuration); the editor opened again takes it. */
    private void engine(String asrModel) {
        started = SdkEntry.getSdkService().getUIConfig();
        UIConfiguration config = new UIConfiguration();
        config.asrModel = asrModel;
        SdkEntry.getSdkService().initConfiguration(null, config);
        editor = EditorStart.pickFirstVideo(host);
    }

    /**
     * Tencent's engine: the panel lists its engine models (English first on an English phone); the
     * sound goes to the cloud's recording-file recognition (the stand-in asr.TencentAsrServer, which
     * takes only requests signed with the secret pair the start handed on) and its sentences become
     * captions.
     */
    @Test
    public void theTencentEngineSignsWithTheStartsKeys() throws IOException {
        TencentAsrServer tencent = TencentAsrServer.start(SubtitleFragmentModel.getAccessKey(), SubtitleFragmentModel.getSecretKey());
        System.setProperty(Audio2TextModel.URL_PROPERTY, tencent.baseUrl());
        try {
            engine("asr_tencent");
            openIdentifyPanel(host);
            assertEquals("English", ((TextView) host.await("tvMore")).getText().toString());
            host.tap("btnSure");
            waitForWords(host, editor);
        } finally {
            tencent.stop();
        }
        synchronized (tencent.requests) {
            assertEquals("CreateRecTask 16k_en", tencent.requests.get(0));
            assertEquals(tencent.requests.toString(), 3, tencent.requests.size());
        }
        assertEquals(3, editor.editDataHandler.getWords().size());
        assertEquals("speech 3", editor.editDataHandler.getWords().get(2).getCaptionItem().getTextContent());
    }

    /** Tencent's engine with a secret pair the service does not know: its error code is the editor's message, no captions. */
    @Test
    public void tencentRefusingTheKeysSaysSo() throws IOException {
        TencentAsrServer tencent = TencentAsrServer.start("another-id", SubtitleFragmentModel.getSecretKey());
        System.setProperty(Audio2TextModel.URL_PROPERTY, tencent.baseUrl());
        try {
            engine("asr_tencent");
            openIdentifyPanel(host);
            host.tap("btnSure");
            host.settle(4000);
        } finally {
            tencent.stop();
        }
        assertTrue(editor.editDataHandler.getWords().isEmpty());
        assertTrue(host.screen(), host.screen().contains("message: AuthFailure.SecretIdNotFound\n"));
    }

    /**
     * An engine that names a model file is the on-device whisper: no language list; its native library
     * (a stand-in that loads no model) fails, which the editor says, and no captions are added.
     */
    @Test
    public void anOnDeviceModelThatDoesNotLoadSaysSo() throws IOException {
        File model = new File(host.application().getFilesDir(), "ggml-base.bin");
        Files.write(model.toPath(), new byte[16]);
        engine(model.getPath());
        openIdentifyPanel(host);
        assertNull("no language list", host.find("tvMore"));
        host.tap("btnSure");
        host.settle(4000);

        assertTrue(editor.editDataHandler.getWords().isEmpty());
        assertTrue(host.screen(), host.screen().contains("Model loading failed"));
        synchronized (asr.requests) {
            assertTrue(asr.requests.toString(), asr.requests.isEmpty());
        }
    }

    static void waitForWords(Host host, AbstractEditActivity editor) {
        for (int i = 0; i < 20 && editor.editDataHandler.getWords().isEmpty(); i++) {
            host.settle(500);
        }
    }

    @Test
    public void aTaskTheCloudFailsLeavesNoCaptionsAndSaysSo() {
        asr.failTasks = true;
        try {
            openIdentifyPanel(host);
            host.tap("btnSure");
            host.settle(6000);
        } finally {
            asr.failTasks = false;
        }

        assertTrue(editor.editDataHandler.getWords().isEmpty());
        // the engine's failure reaches the editor's message
        assertTrue(host.screen(), host.screen().contains("message: failed"));
    }

    /** The language list's search: the names holding the typed text in any case, or its empty view when none does. */
    @Test
    public void theLanguageSearchFiltersTheList() {
        openIdentifyPanel(host);
        host.tap("tvMore");
        RecyclerView languages = (RecyclerView) host.await("rv_language");
        View none = host.find("thelocation").findViewById(com.pelvovik.R.id.ll_none_language);
        assertEquals(8, languages.getAdapter().getItemCount());
        // Japanese, Korean, German, Spanish, Russian
        host.type("etSearch", "AN");
        assertEquals(5, languages.getAdapter().getItemCount());
        host.type("etSearch", "nese");
        assertEquals(2, languages.getAdapter().getItemCount());
        assertEquals(View.GONE, none.getVisibility());
        host.type("etSearch", "klingon");
        assertEquals(0, languages.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    /** A phone offline: the editor says to check the network, uploads nothing and adds no captions. */
    @Test
    public void offlineNothingIsUploaded() {
        ConnectivityManager connectivity = (ConnectivityManager) host.application()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openIdentifyPanel(host);
        host.tap("btnSure");
        assertTrue(host.screen(), host.screen().contains("Please check the network"));
        host.settle(2000);

        synchronized (asr.requests) {
            assertTrue(asr.requests.toString(), asr.requests.isEmpty());
        }
        assertTrue(editor.editDataHandler.getWords().isEmpty());
    }

    /** A camera clip has sound: the picked video's movie box gets a sound track (its handler "soun"). */
    static void withSoundTrack(String path) throws IOException {
        byte[] file = Files.readAllBytes(Paths.get(path));
        ByteArrayOutputStream hdlr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(hdlr);
        h.writeInt(33);
        h.writeBytes("hdlr");
        h.writeInt(0);
        h.writeInt(0);
        h.writeBytes("soun");
        h.write(new byte[13]);
        byte[] trak = ByteBuffer.allocate(16 + 33).putInt(16 + 33).put("trak".getBytes("ISO-8859-1"))
                .putInt(8 + 33).put("mdia".getBytes("ISO-8859-1")).put(hdlr.toByteArray()).array();
        int moov = new String(file, "ISO-8859-1").indexOf("moov") - 4;
        int moovSize = ByteBuffer.wrap(file, moov, 4).getInt();
        ByteBuffer out = ByteBuffer.allocate(file.length + trak.length);
        out.put(file, 0, moov).putInt(moovSize + trak.length).put(file, moov + 4, moovSize - 4).put(trak)
                .put(file, moov + moovSize, file.length - moov - moovSize);
        Files.write(Paths.get(path), out.array());
    }
}
