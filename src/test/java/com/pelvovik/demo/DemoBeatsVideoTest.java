package com.pelvovik.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.demo.beats.BeatsActivity;
import com.pelvovik.edit.EditorStart;
import com.pelvovik.model.SoundInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import res.ResServer;
import start.Host;

/**
 * The beats video demo (BeatsActivity) after the program's start, in a sandbox of its own (the
 * music picker's statics of DemoMusicBeatsTest stay apart).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.demo.beatsvideo.sandbox", "com.alvaza"})
public class DemoBeatsVideoTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    /**
     * The beats video screen (BeatsActivity, as MusicActivity's launch opens it with the trimmed,
     * beat-marked sound; nothing in the build reaches that call): it asks the album for one medium
     * a segment and lays them out on the beats.
     */
    @Test
    public void beatsVideoLaysThePicksOnTheBeats() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        String first = EditorStart.addVideo(host.application(), "first.mp4", 2000);
        String second = EditorStart.addVideo(host.application(), "second.mp4", 3000);
        EditorStart.startApp(host);
        File track = new File(host.application().getCacheDir(), "track.wav");
        try (InputStream in = new URL(res.baseUrl() + "/files/track.wav").openStream()) {
            Files.copy(in, track.toPath());
        }
        SoundInfo sound = new SoundInfo();
        sound.setPath(track.getPath());
        sound.setName("track");
        sound.setTrimEnd(1000);
        sound.setTimeList(new ArrayList<>(List.of(0.5f)), null, 1f);
        BeatsActivity.launch(host.top(), sound, 100);
        host.settle(1500);
        List<View> cells = new ArrayList<>();
        DemoMusicBeatsTest.collect(host.top().getWindow().getDecorView(), com.pelvovik.R.id.ivPhotoListThumbnail, cells);
        for (View cell : cells) {
            while (!cell.isClickable()) {
                cell = (View) cell.getParent();
            }
            cell.performClick();
            host.settle(500);
        }
        host.tap(host.application().getString(com.pelvovik.R.string.select_media_next));
        host.settle(2000);

        BeatsActivity beats = (BeatsActivity) host.top();
        // One scene a beat segment (0 to 0.5 s, 0.5 to 1 s), each clip cut to its segment.
        assertEquals(2, beats.sceneList.size());
        List<String> paths = new ArrayList<>();
        for (Scene scene : beats.sceneList) {
            MediaObject clip = scene.getAllMedia().get(0);
            paths.add(clip.getMediaPath());
            assertEquals(0.5f, clip.getDuration(), 0.01f);
        }
        assertTrue(paths.toString(), paths.contains(first) && paths.contains(second));
        assertNotNull(host.find("00:00.5"));
    }
}
