package com.pelvovik.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.demo.textimage.TextImageActivity;
import com.pelvovik.edit.EditorStart;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import res.ResServer;
import start.Host;

/**
 * The demo screens that open the editor, each started as Android starts it (nothing in the build
 * opens them) after the program's start: text to video (TextImageActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.demo.sandbox", "com.alvaza"})
public class DemoEditorEntriesTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    /**
     * Text to video: the typed message becomes one scene a line (a picture, with the default
     * picture where none is found) and the editor opens with them.
     */
    @Test
    public void textToVideoOpensTheEditorWithTheLines() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        EditorStart.startApp(host);
        Activity screen = host.startActivity(new Intent(host.application(), TextImageActivity.class));
        assertEquals(TextImageActivity.class, screen.getClass());
        host.settle(1000);
        // The default voice: the first of the Edge TTS voice list's first sort (resource server).
        ItemVoice voice = ((TextImageActivity) screen).getVoice();
        assertEquals("en-US-Voice1Neural", voice.getShortName());
        host.type("etTitle", "Ride");
        host.type("etMsg", "We rode to the lake.\nThen we swam.");
        host.tap("convert");
        for (int i = 0; i < 90 && !(host.top() instanceof AbstractEditActivity); i++) {
            host.settle(1000);
        }

        assertTrue(String.valueOf(host.top()), host.top() instanceof AbstractEditActivity);
        List<?> scenes = AbstractEditActivity.getSceneList((AbstractEditActivity) host.top());
        assertEquals(2, scenes.size());
        assertEquals("Ride", host.top().getIntent().getStringExtra("_textTitle"));
        // No picture found (the search finds none) and no speech (no Edge TTS here): each line
        // shows the default picture.
        for (Object scene : scenes) {
            MediaObject picture = (MediaObject) ((Scene) scene).getAllMedia().get(0);
            assertTrue(picture.getMediaPath(), picture.getMediaPath().endsWith("vemultitrack_text_image_default.png"));
        }
    }
}
