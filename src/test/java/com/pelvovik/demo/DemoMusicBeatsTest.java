package com.pelvovik.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.demo.beats.BeatsFragment;
import com.pelvovik.demo.beats.MusicActivity;
import com.pelvovik.edit.EditorStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import res.ResServer;
import start.Host;

/**
 * The music and beats demo (MusicActivity, started as Android starts it: nothing in the build
 * opens it) after the program's start; its music comes from the editor's resource server (WAV
 * files, hence the probe that reads them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.demo.music.sandbox", "com.alvaza"})
public class DemoMusicBeatsTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    /**
     * Music to beats to the editor: the popular list comes from the resource server's
     * "cardpoint_music" sort; a tap downloads a track, its use button picks it for the trim step,
     * whose confirm opens the beats step. A beat added by hand in the middle of the track (auto
     * beats go through the SDK's export, which the licence check refuses) cuts it in two; next
     * asks the album for two media, and the editor opens with one scene a segment, on the music.
     */
    @Test
    public void musicBeatsCutTheTrackIntoScenesForTheEditor() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        String first = EditorStart.addVideo(host.application(), "first.mp4", 2000);
        String second = EditorStart.addVideo(host.application(), "second.mp4", 3000);
        EditorStart.startApp(host);
        MusicActivity music = (MusicActivity) host.startActivity(new Intent(host.application(), MusicActivity.class));
        host.settle(1500);
        // The first row of the popular page: its download button, then (downloaded) its use button.
        View row = (View) host.await("cardpoint_music 1").getParent().getParent();
        row.findViewById(com.pelvovik.R.id.btnDownload).performClick();
        host.settle(2000);
        row.findViewById(com.pelvovik.R.id.btnUse).performClick();
        host.settle(1500);
        assertTrue(String.valueOf(music.currentFragment), music.currentFragment == music.trimFragment);
        assertEquals("cardpoint_music 1", music.getSoundInfo().getName());
        assertEquals(1f, music.getSoundInfo().getDuration(), 0.01f);

        host.tap("btnSure");
        host.settle(2000);
        BeatsFragment beats = (BeatsFragment) music.currentFragment;
        assertNotNull(beats);
        // Drag the timeline to the middle of the track and add a beat there.
        beats.scrollView.scrollTo(beats.scrollView.getScrollX(500), 0);
        host.settle(500);
        host.tap("addKaDian");
        assertEquals(2, beats.getReplaceMedias().size());
        host.tap("btnNext");
        host.settle(1000);
        // The album (as many picks as segments): both videos, then next.
        List<View> cells = new ArrayList<>();
        collect(host.top().getWindow().getDecorView(), com.pelvovik.R.id.ivPhotoListThumbnail, cells);
        assertEquals(2, cells.size());
        for (View cell : cells) {
            while (!cell.isClickable()) {
                cell = (View) cell.getParent();
            }
            cell.performClick();
            host.settle(500);
        }
        host.tap(host.application().getString(com.pelvovik.R.string.select_media_next));
        for (int i = 0; i < 30 && !(host.top() instanceof AbstractEditActivity); i++) {
            host.settle(1000);
        }

        assertTrue(String.valueOf(host.top()), host.top() instanceof AbstractEditActivity);
        List<?> scenes = AbstractEditActivity.getSceneList((AbstractEditActivity) host.top());
        assertEquals(2, scenes.size());
        List<String> paths = new ArrayList<>();
        for (Object scene : scenes) {
            MediaObject clip = (MediaObject) ((Scene) scene).getAllMedia().get(0);
            paths.add(clip.getMediaPath());
            assertEquals(0.5f, clip.getDuration(), 0.01f);
        }
        assertTrue(paths.toString(), paths.contains(first) && paths.contains(second));
    }

    static void collect(View view, int id, List<View> into) {
        if (view.getId() == id) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, into);
            }
        }
    }
}
