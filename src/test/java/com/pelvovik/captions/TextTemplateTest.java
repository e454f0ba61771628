package com.pelvovik.captions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * Text templates and PAG captions from the editor's text menu: a picked 5 s video in the editor,
 * the resource server's template lists, a template downloaded and laid on the timeline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.captions.sandbox.template", "com.alvaza"})
public class TextTemplateTest {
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

    /**
     * The text menu's template button: the server's text templates are listed, the tapped one is
     * downloaded, unpacked and applied to a new caption, which is kept on the timeline.
     */
    @Test
    public void aTextTemplateFromTheServerBecomesACaption() {
        host.tap("rb_text");
        host.tap("btn_subtitle_template");
        // the server's first template sort, its first template (its cover) tapped
        templateTile(0).findViewById(com.pelvovik.R.id.iv_cover).performClick();
        for (int i = 0; i < 10 && !fetched("GET /files/text_template-text_template-1-1.zip"); i++) {
            host.settle(300);
        }
        host.settle(1000);
        assertTrue(res.requests.toString(), fetched("POST /data text_template/text_template-1"));
        assertTrue(res.requests.toString(), fetched("GET /files/text_template-text_template-1-1.zip"));
        host.tap("subtitle_save");

        assertEquals(1, editor.editDataHandler.getWords().size());
        com.pelvovik.model.WordInfoExt word = editor.editDataHandler.getWords().get(0);
        assertTrue(word.isTextTemplate());
        assertEquals("text_template-text_template-1-1", word.getTemplateResourceId());
        // the template's one text, as its config gives it
        assertEquals(1, word.getCaption().getCaptionAll().size());
        assertEquals("Template title", word.getCaptionItem().getTextContent());
    }

    /**
     * The text menu's PAG caption: the PAG editor opens on a new caption; its template tab lists the
     * server's PAG captions, the tapped one is downloaded and laid on the caption (the
     * renderer's stand-in reads the file's size and text); the animation tab (SubtitleAnimFragmentPag)
     * lists the server's PAG animations and the tapped one replaces it as an animated caption.
     */
    @Test
    public void aPagCaptionFromTheServerIsAddedAndAnimated() {
        host.tap("rb_text");
        host.tap("btn_new_text_pag");
        host.tap("menu_text_template");
        applyFirstTemplate("text_template_pag-text_template_pag-1-1.pag");
        assertTrue(res.requests.toString(), fetched("POST /data text_template_pag/text_template_pag-1"));

        java.util.List<com.pelvovik.model.WordPagCaptionInfoExt> captions = editor.editDataHandler.getPagCaptionList();
        assertEquals(1, captions.size());
        com.pelvovik.model.WordPagCaptionInfoExt caption = captions.get(0);
        assertEquals("text_template_pag-text_template_pag-1-1", caption.getTemplateResourceId());
        assertTrue(caption.getPagCaption().getPath(), caption.getPagCaption().getPath().endsWith(".pag"));
        // the PAG file's one text, its 720 x 240 composition
        assertEquals("PAG text", caption.getPagCaption().getText(0));
        assertEquals(720, caption.getPagCaption().getBindInternalObjectWidth());
        assertEquals(0, caption.getAnimTemplate());

        host.tap("menu_anim");
        applyFirstTemplate("text_anim_pag-text_anim_pag-1-1.pag");
        host.tap("subtitle_save");

        captions = editor.editDataHandler.getPagCaptionList();
        assertEquals(1, captions.size());
        assertEquals("text_anim_pag-text_anim_pag-1-1", captions.get(0).getTemplateResourceId());
        assertEquals(1, captions.get(0).getAnimTemplate());
    }

    /** Taps the shown list's first template: it is downloaded, then applied. */
    private void applyFirstTemplate(String file) {
        templateTile(0).findViewById(com.pelvovik.R.id.iv_cover).performClick();
        for (int i = 0; i < 10 && !fetched("GET /files/" + file); i++) {
            host.settle(300);
        }
        host.settle(1000);
        assertTrue(res.requests.toString(), fetched("GET /files/" + file));
    }

    /** The given tile of the template list on the pager's shown page, once it is listed. */
    private View templateTile(int row) {
        ViewPager2 pager = (ViewPager2) host.await("viewpager");
        for (int i = 0; i < 10; i++) {
            RecyclerView.ViewHolder page = ((RecyclerView) pager.getChildAt(0))
                    .findViewHolderForAdapterPosition(pager.getCurrentItem());
            RecyclerView tiles = page == null ? null : list(page.itemView);
            if (tiles != null && tiles.getChildCount() > row) {
                return tiles.getChildAt(row);
            }
            host.settle(300);
        }
        throw new AssertionError("no template listed: " + host.screen());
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

    private boolean fetched(String request) {
        synchronized (res.requests) {
            return res.requests.stream().anyMatch(r -> r.startsWith(request));
        }
    }
}
