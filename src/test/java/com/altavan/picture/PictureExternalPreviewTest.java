/*
 * Opens the external preview with an intent carrying two photos and position 1, then deletes
 * through the screen's button twice, checking the list, the title and that the screen finishes.
 */
package com.altavan.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.altavan.picture.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import start.Host;

/**
 * The full-screen preview of given media, as Android starts it from the manifest with its extras:
 * it pages over "previewSelectList" from "position"; delete drops the page shown, and deleting the
 * last one closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.picture.previewsandbox")
public class PictureExternalPreviewTest {

    /**
     * Builds an image entry whose path and real path are the same camera-folder file; only the id
     * and name vary.
     */
    private static LocalMedia photo(long id, String name) {
        return new LocalMedia(id, "/sdcard/DCIM/Camera/" + name, "/sdcard/DCIM/Camera/" + name, name, "Camera",
                0L, "image/jpeg", 4000, 3000, 2048L, 10L, 1000L, 0, false, 0, false, null, 0, null, false);
    }

    @Test
    public void deletesShownPicturesUntilNoneIsLeft() {
        Host host = new Host();
        ArrayList<LocalMedia> media = new ArrayList<>();
        media.add(photo(1, "a.jpg"));
        media.add(photo(2, "b.jpg"));
        Intent intent = new Intent().setClassName(host.application(), "com.altavan.picture.PictureExternalPreviewActivity")
                .putExtra("previewSelectList", media).putExtra("position", 1);
        PictureExternalPreviewActivity screen = (PictureExternalPreviewActivity) host.startActivity(intent);
        // The title is the 1-based page over the count, so position 1 of two photos reads "2/2".
        assertEquals("2/2", ((TextView) host.find("picture_title")).getText().toString());

        // Deleting the shown page, b.jpg, leaves a.jpg as the only page, so the title becomes
        // "1/1".
        host.tap("ib_delete");
        assertEquals(1, screen.getMediaList().size());
        assertEquals("a.jpg", screen.getMediaList().get(0).getFileName());
        assertEquals("1/1", ((TextView) host.find("picture_title")).getText().toString());

        // Deleting the last remaining page empties the list, and the screen finishes.
        host.tap("ib_delete");
        assertTrue(screen.isFinishing());
    }
}
