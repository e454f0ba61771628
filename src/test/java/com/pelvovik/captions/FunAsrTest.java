package com.pelvovik.captions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.edit.EditorStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import asr.AsrServer;
import res.ResServer;
import start.Host;

/**
 * Speech to captions on a phone in Chinese: the identify panel's language list starts at Chinese,
 * and Chinese goes through the FunAsr engine (AsrManager.createAsr) against the stand-in
 * asr.AsrServer. Its own sandbox: the editor keeps the phone's first locale in a static
 * (ChangeLanguageHelper.defaultLocales) from the first start, so an English test in the same
 * sandbox would leave it English.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi",
        instrumentedPackages = {"com.pelvovik.captions.sandbox.zh", "com.alvaza"})
public class FunAsrTest {

    @Test
    public void chineseGoesThroughFunAsrIntoCaptions() throws Exception {
        Host host = new Host();
        EditorStart.signedIn().stop();
        ResServer res = ResServer.start(0);
        AsrServer asr = AsrServer.start(0);
        try {
            System.setProperty("editor.res.url", res.baseUrl());
            System.setProperty("editor.asr.url", asr.baseUrl());
            SpeechToCaptionsTest.withSoundTrack(EditorStart.addVideo(host.application(), "talk.mp4", 5000));
            EditorStart.startApp(host);
            AbstractEditActivity editor = EditorStart.pickFirstVideo(host);

            // the identify button, enabled by the keys the start hands on (see SpeechToCaptionsTest.openIdentifyPanel)
            SpeechToCaptionsTest.openIdentifyPanel(host);
            assertEquals("中文", ((TextView) host.await("tvMore")).getText().toString());
            host.tap("btnSure");
            SpeechToCaptionsTest.waitForWords(host, editor);

            synchronized (asr.requests) {
                assertTrue(asr.requests.toString(), asr.requests.contains("POST /upload/file"));
                assertEquals("POST /asr make {\"method\":\"funasr\"}", asr.requests.get(2));
            }
            // 5 s of sound: cues 0-2, 2-4, 4-5 s
            assertEquals(3, editor.editDataHandler.getWords().size());
            assertEquals("speech 1", editor.editDataHandler.getWords().get(0).getCaptionItem().getTextContent());
        } finally {
            asr.stop();
            res.stop();
        }
    }
}
