package com.pelvovik.captions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.edit.EditorStart;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.flower.FlowerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;

import res.ResServer;
import start.Host;

/**
 * A new caption's style panels in the editor (a picked 5 s video, the text menu's new caption):
 * the flower text, bubble and animation panels list what the resource server has, and the tapped
 * one is downloaded and set on the caption; the position panel moves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.captions.sandbox.style", "com.alvaza"})
public class CaptionStylePanelsTest {
    private static ResServer res;
    private Host host;
    private AbstractEditActivity editor;

    /** The editor reads the address once per sandbox (SdkService's UI configuration), so the server stays. */
    private static void server() throws IOException {
        if (res == null) {
            res = ResServer.start(0);
        }
        System.setProperty("editor.res.url", res.baseUrl());
    }

    @Before
    public void openEditor() throws Exception {
        host = new Host();
        EditorStart.signedIn().stop();
        server();
        EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        editor = EditorStart.pickFirstVideo(host);
        host.tap("rb_text");
        host.tap("btn_text");
        host.type("subtitle_et", "Ride on");
    }

    @Test
    public void aFlowerPickedFromTheServerStylesTheCaption() {
        host.tap("menu_flower_text");
        // the server's first flower sort, its first flower (its icon) tapped: downloaded, then applied
        tile(0).findViewById(com.pelvovik.R.id.iv_icon).performClick();
        await("GET /files/colortext-colortext-1-1.zip");
        assertTrue(res.requests.toString(), res.requests.contains("POST /data colortext/colortext-1"));
        host.tap("subtitle_save");

        WordInfoExt word = word();
        assertNotNull(word.getFlower());
        assertEquals("colortext-colortext-1-1", word.getFlower().getResourceId());
        // the caption is drawn with the decoration read from the downloaded flower's config
        assertSame(FlowerManager.getInstance().parsingConfig(word.getFlower().getLocalPath()).getEffect(),
                word.getCaptionItem().getEffectConfig());
    }

    /** The panel's none button takes the flower off again: the caption keeps no decoration. */
    @Test
    public void theNoneButtonTakesTheFlowerOff() {
        host.tap("menu_flower_text");
        tile(0).findViewById(com.pelvovik.R.id.iv_icon).performClick();
        await("GET /files/colortext-colortext-1-1.zip");
        host.tap("sort_none");
        host.tap("subtitle_save");

        WordInfoExt word = word();
        assertNull(word.getFlower());
        assertNull(word.getCaptionItem().getEffectConfig());
    }

    @Test
    public void aBubbleFromTheServerIsDownloadedAndSetOnTheCaption() {
        host.tap("menu_bubble");
        // the first sort's second bubble (the panel readies the first one itself)
        tile(1).findViewById(com.pelvovik.R.id.sdv_src).performClick();
        await("GET /files/sub_title-sub_title-1-2.zip");
        assertTrue(res.requests.toString(), res.requests.contains("POST /data sub_title/sub_title-1"));
        host.tap("subtitle_save");

        WordInfoExt word = word();
        assertEquals("sub_title-1", word.getBubbleCategory());
        assertEquals("sub_title-sub_title-1-2", word.getBubbleResourceId());
        assertTrue(word.getBubblePath(), new File(word.getBubblePath(), "config.json").isFile());
        assertEquals("Ride on", word.getCaptionItem().getTextContent());
    }

    @Test
    public void anInAnimationFromTheServerIsCarriedByTheCaption() {
        host.tap("menu_anim");
        host.tap("E1"); // the in sort's first animation (the panel names them by the sort's initial)
        await("GET /files/ani_subtitle-ani_subtitle-1-1.zip");
        host.settle(500);
        host.tap("subtitle_save");

        WordInfoExt word = word();
        com.pelvovik.model.AnimInfo in = word.getAnimInList().get(word.getCaption().getIndex());
        assertNotNull(in);
        assertEquals("ani_subtitle-ani_subtitle-1-1", in.getResourceId());
        assertTrue(in.getAnimId() > 0);
        assertTrue(word.getCaptionItem().existsAnimation());
    }

    @Test
    public void thePositionPanelMovesTheCaption() {
        host.tap("menu_position");
        host.tap("btn_right_top");
        host.tap("btn_move_bottom");
        host.tap("subtitle_save");

        RectF rect = word().getShowRectF();
        assertEquals(rect.toString(), 1f, rect.right, 0.001f);
        assertEquals(rect.toString(), 0.01f, rect.top, 0.001f);
    }

    private WordInfoExt word() {
        assertEquals(1, editor.editDataHandler.getWords().size());
        return editor.editDataHandler.getWords().get(0);
    }

    private void await(String request) {
        for (int i = 0; i < 10 && !fetched(request); i++) {
            host.settle(300);
        }
        host.settle(500);
        assertTrue(res.requests.toString(), fetched(request));
    }

    private boolean fetched(String request) {
        synchronized (res.requests) {
            return res.requests.stream().anyMatch(r -> r.startsWith(request));
        }
    }

    /** The given tile of the list on the panel's shown page, once it is listed. */
    private View tile(int row) {
        ViewPager2 pager = (ViewPager2) host.await("vp_data");
        for (int i = 0; i < 10; i++) {
            RecyclerView.ViewHolder page = ((RecyclerView) pager.getChildAt(0))
                    .findViewHolderForAdapterPosition(pager.getCurrentItem());
            RecyclerView tiles = page == null ? null : list(page.itemView);
            if (tiles != null && tiles.getChildCount() > row) {
                return tiles.getChildAt(row);
            }
            host.settle(300);
        }
        throw new AssertionError("nothing listed: " + host.screen());
    }

    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
