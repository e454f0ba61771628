package com.pelvovik.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvaza.VirtualAudio;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.edit.EditorStart;
import com.pelvovik.fragment.subtitle.TextToSpeechFragment;
import com.pelvovik.fragment.subtitle.tts.EdgeTTSHandler;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordInfoExt;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import res.ResServer;
import start.Host;
import tts.EdgeTtsServer;

/**
 * Text to speech in the editor: a picked 5 s video, a caption added through the text menu, the
 * caption's "text to speech"; a voice of the resource server's Edge TTS list is synthesised by the
 * online speech service (the stand-in tts.EdgeTtsServer: silence, 100 ms a character) into an audio
 * file; the confirm lays it on the audio track.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.speech.sandbox", "com.alvaza"})
public class TextToSpeechTest {
    private static ResServer res;
    private static EdgeTtsServer tts;
    private Host host;
    private AbstractEditActivity editor;

    /** The editor reads the resource address once per sandbox, so the servers stay. */
    private static void servers() throws IOException {
        if (res == null) {
            res = ResServer.start(0);
            tts = EdgeTtsServer.start();
        }
        System.setProperty("editor.res.url", res.baseUrl());
        System.setProperty("editor.tts.url", tts.url());
        synchronized (tts.messages) {
            tts.messages.clear();
        }
    }

    @Before
    public void openEditor() throws Exception {
        host = new Host();
        EditorStart.signedIn().stop();
        servers();
        EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        editor = EditorStart.pickFirstVideo(host);
        host.tap("rb_text");
        host.tap("btn_text");
        host.type("subtitle_et", "Ride on");
        host.tap("subtitle_save");
    }

    @Test
    public void aVoiceSpeaksTheCaptionIntoAnAudioFile() throws Exception {
        EdgeTTSHandler panel = openSpeechPanel();
        tapVoice(1);

        synchronized (tts.messages) {
            assertEquals("[speech.config, ssml: Ride on,]", tts.messages.toString());
        }
        // the caption's text (its items joined with ",": 8 characters) spoken into a file: 0.8 s
        assertNotNull(panel.audioPath);
        assertTrue(new File(panel.audioPath).isFile());
        assertEquals(0.8f, VirtualAudio.getMediaInfo(panel.audioPath, null), 0.01f);
    }

    @Test
    public void theConfirmLaysTheVoiceOnTheAudioTrack() throws Exception {
        openSpeechPanel();
        tapVoice(1);
        WordInfoExt caption = editor.editDataHandler.getWords().get(0);

        host.tap("btnSure");
        host.settle(500);

        // one sound on the speech track (the saved copy of the voice's file), from the caption's
        // start, 0.8 s less the 100 ms tail trim, carrying the caption's id; the caption keeps the
        // file as its speech
        ArrayList<SoundInfo> track = editor.editDataHandler.getTtsList();
        assertEquals(1, track.size());
        SoundInfo sound = track.get(0);
        assertEquals(0.8f, VirtualAudio.getMediaInfo(sound.getPath(), null), 0.01f);
        assertEquals(caption.getId(), sound.getId());
        assertEquals(caption.getStart(), sound.getStart());
        assertEquals(caption.getStart() + 700, sound.getEnd());
        assertEquals(sound.getPath(), caption.getSpeechPath());
    }

    @Test
    public void aSecondVoiceForTheSameCaptionReplacesItsSoundWhenAsked() throws Exception {
        openSpeechPanel();
        tapVoice(1);
        host.tap("btnSure");
        host.settle(500);
        SoundInfo first = editor.editDataHandler.getTtsList().get(0);

        // the caption's speech again, another voice: the confirm asks whether to replace the sound
        openSpeechPanel();
        tapVoice(2);
        host.tap("btnSure");
        host.tap("cbReplace");
        host.tap("start");

        // replaced: still one sound, at the old sound's start with its id, the new voice's file
        ArrayList<SoundInfo> track = editor.editDataHandler.getTtsList();
        assertEquals(1, track.size());
        SoundInfo sound = track.get(0);
        assertEquals(first.getId(), sound.getId());
        assertEquals(first.getStart(), sound.getStart());
        assertEquals(first.getStart() + 700, sound.getEnd());
        assertTrue(sound.getPath(), !sound.getPath().equals(first.getPath()));
    }

    @Test
    public void aServiceThatAsksToRetryLaterMakesNoFile() throws Exception {
        EdgeTTSHandler panel = openSpeechPanel();
        tts.refuse = true;
        try {
            tapVoice(2);
        } finally {
            tts.refuse = false;
        }

        // the 429 with Retry-After becomes Error.retry (shown as the recognition-failed message)
        assertNull(panel.audioPath);
        assertEquals(com.alvaza.tts.constant.Error.retry, panel.lastError);
    }

    /** The caption's block on the timeline selected (as a tap on it selects it), then its "text to speech". */
    private EdgeTTSHandler openSpeechPanel() throws Exception {
        editor.dataGroupView.setSelectId(editor.editDataHandler.getWords().get(0).getId());
        host.settle(500);
        host.tap("btn_caption_speech");
        host.settle(2000);
        Field handler = TextToSpeechFragment.class.getDeclaredField("handler");
        handler.setAccessible(true);
        Object h = handler.get(editor.editMenuHandler.textToSpeechFragment);
        assertTrue(String.valueOf(h), h instanceof EdgeTTSHandler);
        return (EdgeTTSHandler) h;
    }

    private void tapVoice(int position) {
        RecyclerView voices = (RecyclerView) host.find("rvData");
        // the made-up panel layout sits in a container the host leaves unmeasured: the list is laid out as a phone's screen would
        voices.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        voices.layout(0, 0, 720, 400);
        voices.findViewHolderForAdapterPosition(position).itemView.performClick();
        host.settle(3000);
    }
}
