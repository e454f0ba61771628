package com.pelvovik.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.theme.ThemeData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

import res.ResServer;
import start.Host;

/**
 * Themes: the editor's theme menu lists the resource server's themes (type templateapi_theme);
 * a picked theme is downloaded, read as a template (TemplateManager) and set on the project. The editor is
 * reached behind the editor SDK's licence check (SdkEntry.appKeyIsInvalid refuses the album's
 * entry from the start), with the album's Intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.edit.sandbox.theme", "com.alvaza"})
public class ThemeTest {
    /** The editor reads the address once per sandbox (SdkService's UI configuration), so the server stays. */
    private static ResServer res;
    private Host host;

    @Before
    public void signedIn() throws IOException {
        host = new Host();
        EditorStart.signedIn().stop();
        if (res == null) {
            res = ResServer.start(0);
        }
        System.setProperty("editor.res.url", res.baseUrl());
        synchronized (res.requests) {
            res.requests.clear();
        }
    }

    /** The first list below the pager's own page list (depth 1): the shown page's list of themes. */
    private static RecyclerView list(View v, int depth) {
        if (depth == 0 && v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = list(g.getChildAt(i), Math.max(0, depth - 1));
                if (r != null) return r;
            }
        }
        return null;
    }

    @Test
    public void pickedThemeIsDownloadedAndSetOnTheProject() throws Exception {
        EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        AbstractEditActivity editor = EditorStart.pickFirstVideo(host);

        host.tap("rb_theme");
        host.settle(2000);
        assertTrue(res.requests.toString(), res.requests.contains("POST /type templateapi_theme/null"));
        assertNull(AbstractEditActivity.getEditDataHandler(editor).getThemeData());

        // The first sort's page: "none", then the server's themes; the user taps the first theme.
        RecyclerView page = list(((ViewGroup) host.find("viewPager")).getChildAt(0), 1);
        page.getChildAt(1).performClick();
        host.settle(3000);

        assertTrue(res.requests.toString(), res.requests.contains("GET /files/templateapi_theme-templateapi_theme-1-1.zip null/null"));
        ThemeData theme = AbstractEditActivity.getEditDataHandler(editor).getThemeData();
        assertNotNull(theme);
        assertEquals("templateapi_theme 1", theme.getCategoryApi().getName());
    }

    /**
     * The first theme pick records an undo step holding the project's sound effects (a draft's, put
     * on the timeline's sound-effect track); undoing the pick gives them back, not an emptied list.
     */
    @Test
    public void undoingAThemePickKeepsTheSoundEffects() throws Exception {
        String video = EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        AbstractEditActivity editor = EditorStart.pickFirstVideo(host);
        EditDataHandler data = AbstractEditActivity.getEditDataHandler(editor);
        // the editor has no panel adding to the sound-effect track: a 2 s effect as a draft brings it
        SoundInfo sound = new SoundInfo();
        sound.setPath(video);
        sound.setEnd(2000);
        sound.setTrimEnd(2000);
        data.addSoundEffect(sound, false);

        host.tap("rb_theme");
        host.settle(2000);
        list(((ViewGroup) host.find("viewPager")).getChildAt(0), 1).getChildAt(1).performClick();
        host.settle(3000);
        assertNotNull(data.getThemeData());
        host.tap("btnSure");
        // the undo button takes a finger's tap (its gesture detector), not a click
        host.touchTap("btn_undo");
        host.settle(1000);

        assertNull(data.getThemeData());
        assertEquals(1, data.getSoundEffects().size());
        assertEquals(video, data.getSoundEffects().get(0).getPath());
    }
}
