package com.altavan.sportdv.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import org.robolectric.shadows.ShadowToast;

import cn.jzvd.Jzvd;
import com.altavan.sportdv.R;
import com.altavan.sportdv.db.entity.MediaBean;
import com.altavan.sportdv.player.AltavanJzvdStd;
import devices.CameraFiles;
import devices.NovatekCamera;
import start.Host;

/**
 * The camera's album from the preview: a file opens in the details pager (a photo, drawn as the card
 * holds it), a video plays there, and the menu's delete removes the shown file from the camera's card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.sportdv.devices.sandbox")
public class AlbumDetailsTest {

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void albumOpensAFilePlaysAVideoAndDeletesIt() throws Exception {
        try (NovatekCamera novatek = new NovatekCamera().start().pointAppHere()) {
            Host host = Phone.withCameraWifi("AKASO_B7LE_B1_1234");
            Phone.addCamera(host, "Brave7 LE");
            opensAFilePlaysAVideoAndDeletesIt(host, novatek.card, 2500);
        }
    }

    /** From the preview: the album, its first file (a photo) drawn in the details pager, a video played, the shown file deleted from the card. */
    static void opensAFilePlaysAVideoAndDeletesIt(Host host, CameraFiles card, long albumLoad) {
        host.tap("btn_album");
        host.settle(albumLoad);
        RecyclerView media = (RecyclerView) host.find("rv_media");
        media.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.settle(1500);
        assertEquals("com.altavan.sportdv.ui.media.MediaDetailsListActivity", host.top().getClass().getName());
        com.altavan.sportdv.ui.media.MediaDetailsListActivity details =
                (com.altavan.sportdv.ui.media.MediaDetailsListActivity) host.top();
        assertEquals("Album(1/4)", ((TextView) host.find("image_title")).getText().toString());
        // The first file is a photo: its page draws the picture that the card holds.
        MediaBean photo = details.mediaList.get(0);
        android.graphics.Bitmap drawn = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) details
                .getSupportFragmentManager().findFragmentByTag("f" + (long) photo.hashCode()).requireView()
                .findViewById(R.id.photoView)).getDrawable()).getBitmap();
        byte[] onCard = card.get(photo.getFileName()).data;
        assertEquals(android.graphics.BitmapFactory.decodeByteArray(onCard, 0, onCard.length).getPixel(0, 0),
                drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));

        // Page to the first video and play it: the player takes the camera's URL of the file.
        int video = 0;
        while (!details.mediaList.get(video).isVideo()) {
            video++;
        }
        MediaBean shown = details.mediaList.get(video);
        ((ViewPager2) host.find("browser_viewPager")).setCurrentItem(video, false);
        host.settle(1000);
        assertEquals("Album(" + (video + 1) + "/4)", ((TextView) host.find("image_title")).getText().toString());
        AltavanJzvdStd player = (AltavanJzvdStd) details.getSupportFragmentManager()
                .findFragmentByTag("f" + (long) shown.hashCode()).requireView().findViewById(R.id.videoView);
        player.startButton.performClick();
        host.settle(300);
        Phone.showSurface(player.textureView);
        host.settle(1500);
        assertEquals(Jzvd.STATE_PLAYING, player.state);
        String name = shown.getFileName();
        // The file itself, or its low-resolution copy where the camera keeps one (HiSilicon: .LRV).
        String url = player.jzDataSource.getCurrentUrl().toString();
        assertTrue(url, url.substring(0, url.lastIndexOf('.')).endsWith(name.substring(0, name.lastIndexOf('.'))));

        // The menu's delete, confirmed: the camera's card loses the file and the pager shows three.
        host.tap("file_operation_menu");
        PopupWindow menu = shadowOf(host.application()).getLatestPopupWindow();
        find(menu.getContentView(), "Action delete").performClick();
        host.settle(300);
        host.tap("Action delete");
        host.settle(2500);
        assertNull(card.get(name));
        assertEquals(3, card.list().size());
        assertEquals(3, details.mediaList.size());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }
}
