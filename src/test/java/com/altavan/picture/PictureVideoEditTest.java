/*
 * Builds the video edit screen with Robolectric from an intent holding one picked video and checks
 * that its selectList field carries that video's real path and duration.
 */
package com.altavan.picture;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.altavan.picture.edit.video.PictureVideoEditActivity;
import com.altavan.picture.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PictureVideoEditTest {

    /** The video edit screen opens on the picked videos handed to it under "selectList". */
    @Test
    public void opensOnPickedVideos() {
        ArrayList<LocalMedia> picked = new ArrayList<>();
        // The duration 12000 given here is the value the assertions below expect back unchanged.
        picked.add(new LocalMedia(7L, "/sdcard/DCIM/a.mp4", "/sdcard/DCIM/a.mp4", "a.mp4", "DCIM",
                12000L, "video/mp4", 1920, 1080, 2048L, 3L, 1000L, 0, true, 1, false, null, 0, null,
                false));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureVideoEditActivity.class)
                .putParcelableArrayListExtra("selectList", picked);

        // setup() runs create, start and resume, so selectList has already been read from the
        // intent when the field is checked.
        PictureVideoEditActivity screen = Robolectric.buildActivity(PictureVideoEditActivity.class, intent)
                .setup().get();

        assertEquals(1, screen.selectList.size());
        assertEquals("/sdcard/DCIM/a.mp4", screen.selectList.get(0).getRealPath());
        assertEquals(12000L, screen.selectList.get(0).getDuration());
    }
}
