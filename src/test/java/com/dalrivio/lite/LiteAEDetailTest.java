package com.dalrivio.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.callback.IExportCallBack;
import com.dalrivio.lite.demo.ae.AEDetailActivity;
import com.dalrivio.lite.demo.ae.AEListActivity;
import com.dalrivio.lite.fragment.AEPageFragment;
import com.dalrivio.publik.SelectMediaActivity;
import com.pelvovik.edit.EditorStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import res.ResServer;
import start.Host;
import start.PhoneCodecs;

/**
 * The lite SDK's AE template detail (com.dalrivio.lite.demo.ae.AEDetailActivity), opened from the
 * AE template list as LiteAETest opens it, after the program's start and behind the SDK's key
 * check (still refusing) as there: the page's templates as cards, cut same with a video picked in
 * the SDK's album, its preview and export. Its own sandbox, as the SDK keeps the resource server's
 * URL in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.dalrivio.lite.sandbox.aedetail")
public class LiteAEDetailTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    @Test
    public void detailCutsSameWithAPickedVideoThenExportsIt() throws Exception {
        Host host = new Host();
        PhoneCodecs.install();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 3000);
        EditorStart.startApp(host);
        BaseSdkEntry.initialize(host.application(), "YOUR_APP_KEY", "YOUR_APP_SECRET", (IExportCallBack) null);
        assertTrue(BaseSdkEntry.appKeyIsInvalid(host.application()));
        AEListActivity list = (AEListActivity) host.startActivity(
                new Intent(host.application(), AEListActivity.class).putExtra("ae_mode", 1));
        host.settle(1500);
        AEPageFragment firstPage = (AEPageFragment) list.pageAdapter.fragments.get(0);
        for (int i = 0; i < 10 && (firstPage.adapter == null || firstPage.adapter.getList().isEmpty()); i++) {
            host.settle(300);
        }
        firstPage.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.settle(500);
        AEDetailActivity detail = (AEDetailActivity) host.top();

        // The page's templates as cards, the tapped one shown with its slots as the list gives
        // them (one video, one picture) and its cut-same button.
        assertNotNull(host.find("@ videoae 1"));
        assertNotNull(host.find("1 videos and 1 pictures"));
        host.tap(detail.getString(R.string.veliteuisdk_cut_same));

        // The album, for the template's slots; the phone's video picked.
        assertEquals(SelectMediaActivity.class, host.top().getClass());
        host.tap("ivPhotoListThumbnail");
        host.tap(host.application().getString(com.pelvovik.R.string.select_media_next));
        host.settle(1000);

        // The picked video in its slot, previewed; the slots' menu without a text tab (no text slot).
        assertEquals(detail, host.top());
        assertEquals(1, detail.mediaAdapter.getItemCount());
        assertEquals(path, detail.mediaAdapter.getItem(0).getMediaObject().getMediaPath());
        assertNotNull(host.find("epvPreview"));
        assertNotNull(host.find("rbMedia"));
        assertNull(host.find("rbText"));

        // Export: the video goes to the phone's media store and back to the list.
        host.tap("btnRight");
        host.settle(4000);
        ShadowActivity shadow = shadowOf(detail);
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Uri saved = Uri.parse(shadow.getResultIntent().getStringExtra("edit_result"));
        assertTrue(new File(host.application().getCacheDir(), "media-" + saved.getLastPathSegment()).length() > 0);
    }
}
