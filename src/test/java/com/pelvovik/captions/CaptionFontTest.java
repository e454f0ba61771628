package com.pelvovik.captions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.edit.EditorStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

import res.ResServer;
import start.Host;

/**
 * A caption's font from the resource server: a picked 5 s video in the editor, the text menu's
 * new caption, its font tab; the server lists its fonts and the tapped one is downloaded and set
 * on the caption.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.captions.sandbox.font", "com.alvaza"})
public class CaptionFontTest {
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
    }

    @Test
    public void aFontPickedFromTheServerIsSetOnTheCaption() {
        host.tap("rb_text");
        host.tap("btn_text");
        host.type("subtitle_et", "Ride on");
        host.tap("menu_font");
        // the server's first font sort, its fonts: the shown page's first font tile (its select image) tapped
        fontTile(0).findViewById(com.pelvovik.R.id.ic_select).performClick();
        for (int i = 0; i < 10 && !fetched("GET /files/font_family_2-font_family_2-1-1.ttf"); i++) {
            host.settle(300);
        }
        host.settle(500);
        synchronized (res.requests) {
            assertTrue(res.requests.toString(), res.requests.contains("POST /data font_family_2/font_family_2-1"));
        }
        // the font file is downloaded from the server
        assertTrue(res.requests.toString(), fetched("GET /files/font_family_2-font_family_2-1-1.ttf"));
        host.tap("subtitle_save");

        assertEquals(1, editor.editDataHandler.getWords().size());
        com.alvaza.models.caption.CaptionItem text = editor.editDataHandler.getWords().get(0).getCaptionItem();
        String font = text.getFontFile();
        assertTrue("font " + font, font != null && new java.io.File(font).isFile());
        assertEquals("Ride on", text.getTextContent());
    }

    /**
     * A phone gone offline, the server out of reach: the tapped font's download fails, the editor
     * says to check the network, the tile shows its fail mark and the caption keeps no font.
     */
    @Test
    public void aFontThatCannotBeDownloadedIsMarkedFailed() throws Exception {
        host.tap("rb_text");
        host.tap("btn_text");
        host.type("subtitle_et", "Ride on");
        host.tap("menu_font");
        // the second font: the sandbox keeps the editor's font list, with the first font's file when the other test downloaded it
        View tile = fontTile(1);
        int port = Integer.parseInt(res.baseUrl().substring(res.baseUrl().lastIndexOf(':') + 1));
        res.stop();
        ConnectivityManager connectivity = (ConnectivityManager) host.application()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            tile.findViewById(com.pelvovik.R.id.ic_select).performClick();
            assertTrue(host.screen(), host.screen().contains("Please check the network"));
            for (int i = 0; i < 10 && !failMarkShown(); i++) {
                host.settle(300);
            }
            assertTrue(failMarkShown());
        } finally {
            res = ResServer.start(port);
        }
        host.tap("subtitle_save");

        assertEquals(1, editor.editDataHandler.getWords().size());
        assertNull(editor.editDataHandler.getWords().get(0).getCaptionItem().getFontFile());
    }

    private boolean failMarkShown() {
        return fontTile(1).findViewById(com.pelvovik.R.id.iv_fail_again).getVisibility() == View.VISIBLE;
    }

    private boolean fetched(String request) {
        synchronized (res.requests) {
            return res.requests.stream().anyMatch(r -> r.startsWith(request));
        }
    }

    /** The given tile of the font list on the font pager's shown page (its other pages stay laid out beside it), once it is listed. */
    private View fontTile(int row) {
        ViewPager2 pager = (ViewPager2) host.await("vp_data");
        for (int i = 0; i < 10; i++) {
            RecyclerView.ViewHolder page = ((RecyclerView) pager.getChildAt(0))
                    .findViewHolderForAdapterPosition(pager.getCurrentItem());
            RecyclerView tiles = page == null ? null : list(page.itemView);
            if (tiles != null && tiles.getChildCount() > row + 1) {
                return tiles.getChildAt(row);
            }
            host.settle(300);
        }
        throw new AssertionError("no font listed: " + host.screen());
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
