/*
 * Drives ExtPhotoActivity under Robolectric with no editor engine started. One test types a text
 * into the screen's first EditText, clicks the done view, and expects exactly one file in the
 * files folder's ext_photo directory, whose bounds decode to 1280 by 720. The other clicks done
 * with no text and expects the screen to stay open and the directory never to be made. Views are
 * found by walking the tree and by child position, not by id.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvovik.model.ExtPicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The text picture: a typed text is drawn as a picture; an empty text makes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExtPhotoActivityTest {

    /**
     * Depth-first in child index order, so the first match in layout order wins; it returns null
     * when no view of the type exists anywhere under the given view.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Takes the last child of the content view's root layout as the done button, so the test
     * depends on that child order.
     */
    private static TextView doneButton(Activity activity) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (TextView) root.getChildAt(root.getChildCount() - 1);
    }

    /**
     * The picture of the text is drawn and saved in 1280 x 720. (Making the clip of it needs the
     * engine, which the test does not start, so the screen stays open here.)
     */
    @Test
    public void typedTextIsDrawnAsPicture() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtPhotoActivity.class)
                .putExtra(ExtPhotoActivity.EXTRA_EXT_PIC_INFO, new ExtPicInfo());
        ExtPhotoActivity activity = Robolectric.buildActivity(ExtPhotoActivity.class, intent).setup().get();
        find(activity.findViewById(android.R.id.content), EditText.class).setText("Day one");
        doneButton(activity).performClick();

        File[] pictures = new File(activity.getFilesDir(), "ext_photo").listFiles();
        assertNotNull(pictures);
        assertEquals(1, pictures.length);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without building the bitmap, which is
        // all the size check needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pictures[0].getPath(), options);
        assertEquals(1280, options.outWidth);
        assertEquals(720, options.outHeight);
    }

    @Test
    public void emptyTextMakesNoPicture() {
        // No ExtPicInfo extra here, unlike the other test, so the screen starts from a bare
        // intent.
        ExtPhotoActivity activity = Robolectric.buildActivity(ExtPhotoActivity.class).setup().get();
        doneButton(activity).performClick();
        assertFalse(activity.isFinishing());
        // The directory itself is checked, not its contents, so even an empty ext_photo folder
        // would fail this.
        assertFalse(new File(activity.getFilesDir(), "ext_photo").exists());
    }
}
