package com.pelvovik.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.edit.EditorStart;
import com.pelvovik.fragment.subtitle.TextToSpeechFragment;
import com.pelvovik.fragment.subtitle.tts.SysTTSHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import res.ResServer;
import start.Host;

/**
 * Text to speech with the online voice service switched off by the resource server's function list
 * (its own sandbox: the editor keeps the function answer): the caption's "text to speech" panel
 * falls back to the system engine (Robolectric's TextToSpeech) and hides "apply all".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.speech.system.sandbox", "com.alvaza"})
public class SystemVoiceTest {

    @Test
    public void withTheOnlineServiceOffThePanelUsesTheSystemEngine() throws Exception {
        Host host = new Host();
        EditorStart.signedIn().stop();
        ResServer res = ResServer.start(0);
        System.setProperty("editor.res.url", res.baseUrl());
        // edge_tts is not among the server's functions: the service counts as off
        res.functions.remove("edge_tts");
        EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        AbstractEditActivity editor = EditorStart.pickFirstVideo(host);
        host.tap("rb_text");
        host.tap("btn_text");
        host.type("subtitle_et", "Ride on");
        host.tap("subtitle_save");
        editor.dataGroupView.setSelectId(editor.editDataHandler.getWords().get(0).getId());
        host.settle(500);
        host.tap("btn_caption_speech");
        host.settle(2000);

        Field handler = TextToSpeechFragment.class.getDeclaredField("handler");
        handler.setAccessible(true);
        Object h = handler.get(editor.editMenuHandler.textToSpeechFragment);
        assertTrue(String.valueOf(h), h instanceof SysTTSHandler);
        assertEquals(View.GONE, editor.editMenuHandler.textToSpeechFragment.requireView()
                .findViewById(com.pelvovik.R.id.cbApplyAll).getVisibility());
    }
}
