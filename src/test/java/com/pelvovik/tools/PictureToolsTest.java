package com.pelvovik.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.pelvovik.R;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.edit.EditorStart;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.VideoOb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import start.Host;

/**
 * The editor's tools offered for a picture clip: a photo of the phone's camera folder picked in the
 * editor's album, the menu bar's item, then the tool's menu item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.tools.pictures.sandbox", "com.alvaza"})
public class PictureToolsTest {

    /** The phone's media store as EditorStart's, with the photos of {@link #addPicture} among its images. */
    public static class PhonePictures extends EditorStart.PhoneMedia {
        static final List<Object[]> PICTURES = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (!uri.getPath().contains("images")) {
                return super.query(uri, projection, selection, args, sort);
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] picture : PICTURES) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case MediaStore.MediaColumns._ID: row[i] = picture[0]; break;
                        case MediaStore.MediaColumns.DATA: row[i] = picture[1]; break;
                        case MediaStore.MediaColumns.MIME_TYPE: row[i] = "image/png"; break;
                        case MediaStore.MediaColumns.DATE_MODIFIED: row[i] = picture[0]; break;
                        case MediaStore.MediaColumns.SIZE: row[i] = new File((String) picture[1]).length(); break;
                        case MediaStore.MediaColumns.BUCKET_ID: row[i] = "1"; break;
                        case MediaStore.MediaColumns.BUCKET_DISPLAY_NAME: row[i] = "Camera"; break;
                        default: row[i] = null;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    private Host host;
    private AbstractEditActivity editor;

    @Before
    public void openEditorWithAPicture() throws Exception {
        host = new Host();
        EditorStart.signedIn().stop();
        ToolHand.resources();
        PhonePictures.PICTURES.clear();
        Robolectric.setupContentProvider(PhonePictures.class, "media");
        addPicture("face.png");
        EditorStart.startApp(host);
        host.startActivity(SelectMediaActivity.createEditIntent(host.application(), SelectMediaActivity.TYPE_IMAGE));
        host.settle(1500);
        host.tap("ivPhotoListThumbnail");
        host.settle(2000);
        editor = (AbstractEditActivity) host.top();
        assertEquals(MediaType.MEDIA_IMAGE_TYPE, ToolHand.firstClip(editor).getMediaType());
    }

    @Test
    public void mattingCutsThePersonOutOfThePicture() {
        host.tap("rb_edit");
        host.tap("btn_matting");
        TextView person = (TextView) host.await("btn_segment_person");

        host.tap("btn_segment_person");

        // the clip is marked for the engine's person segmentation and blends over what is behind it
        VideoOb ob = (VideoOb) ToolHand.firstClip(editor).getTag();
        assertEquals(1, ob.getSegment());
        assertTrue(ToolHand.firstClip(editor).isBlendEnabled());
        assertTrue(person.isSelected());
        assertEquals(editor.getString(R.string.edit_menu_segment_person_un), person.getText().toString());

        // a second tap takes the cut-out back
        host.tap("btn_segment_person");
        assertEquals(0, ob.getSegment());
        assertEquals(editor.getString(R.string.edit_menu_segment_person), person.getText().toString());
    }

    /** The same cut-out on a picture added as picture-in-picture from the editor's PiP menu. */
    @Test
    public void mattingCutsThePersonOutOfAPictureInPicture() {
        host.tap("rb_pip");
        host.tap("btn_new_pip");
        // the album of photos and videos: the photo picked, then next
        host.tap("ivPhotoListThumbnail");
        host.tap(editor.getString(R.string.select_media_next));
        host.settle(2000);
        List<CollageInfo> pips = AbstractEditActivity.getEditDataHandler(editor).getCollages();
        assertEquals(1, pips.size());
        MediaObject pip = pips.get(0).getMediaObject();

        host.tap("btn_pip_keying");
        host.tap("btn_matting");
        host.tap("btn_segment_person");

        // the PiP's media is marked for the engine's person segmentation, the main clip is not
        assertEquals(1, ((VideoOb) pip.getTag()).getSegment());
        assertEquals(0, ((VideoOb) ToolHand.firstClip(editor).getTag()).getSegment());
    }

    /** A small one-colour PNG in the camera folder and the media store's images. */
    private void addPicture(String name) throws Exception {
        File dir = new File(host.application().getExternalFilesDir(null), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhonePictures.PICTURES.add(new Object[]{(long) PhonePictures.PICTURES.size() + 1, file.getPath()});
    }
}
