package com.pelvovik.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalrivio.camera.ui.CameraMenu;
import com.pelvovik.activity.lite.activity.EditLiteActivity;
import com.pelvovik.contracts.ShortVideoInfo;
import com.pelvovik.edit.EditorStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import res.ResServer;
import start.Host;

/**
 * The lite editor's sticker panel. The editor is started behind the editor SDK's licence check
 * (SdkEntry.appKeyIsInvalid refuses EditLiteContract from the start; see LiteEditorTest) with the
 * Intent the contract builds there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.pelvovik.lite.stickersandbox", "com.alvaza"})
public class LiteStickerTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    /** The sticker panel lists the resource server's stickers; a tapped one is downloaded, unpacked and added. */
    @Test
    public void stickerPanelAddsADownloadedSticker() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        host.startActivity(EditLiteActivity.newIntent(host.application(), new ShortVideoInfo(path, null, -1, null)));
        host.settle(2000);
        EditLiteActivity lite = (EditLiteActivity) host.top();
        assertTrue(EditLiteActivity.getDataHandler(lite).getStickers().isEmpty());

        ((CameraMenu) host.find("ivSticker")).iconView.performClick();
        host.settle(2000);
        // the first sort of the server's stickers (after the panel's history and collect tabs)
        ViewPager2 pager = (ViewPager2) host.await("viewpager");
        host.settle(1000);
        assertTrue(res.requests.toString(), res.requests.contains("POST /data stickers/bc90f540-279d-4f6f-8918-46cacf691da4"));
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        View page = pages.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
        // its second sticker: the tap downloads and unpacks it, adds it and closes the panel
        firstList(page).getChildAt(1).findViewById(com.pelvovik.R.id.icon).performClick();
        host.settle(3000);

        assertTrue(res.requests.toString(), res.requests.contains(
                "GET /files/stickers-bc90f540-279d-4f6f-8918-46cacf691da4-2.zip null/null"));
        assertEquals(1, EditLiteActivity.getDataHandler(lite).getStickers().size());
        com.pelvovik.model.StickerInfo sticker = EditLiteActivity.getDataHandler(lite).getStickers().get(0);
        assertEquals("stickers-bc90f540-279d-4f6f-8918-46cacf691da4-2", sticker.getResourceId());
        assertEquals(1, sticker.getList().size());
        assertEquals(null, host.find("viewpager"));
    }

    private static RecyclerView firstList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
