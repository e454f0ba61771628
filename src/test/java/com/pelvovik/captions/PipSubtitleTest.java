package com.pelvovik.captions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.activity.PipSubtitleActivity;
import com.pelvovik.edit.EditorStart;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.WordInfoExt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import start.Host;

/**
 * A caption on a picture-in-picture: a picked 5 s video in the editor, the same video added from
 * the PiP menu's album, its subtitle screen (PipSubtitleActivity) from the menu item that opens it
 * (btn_adjust3, EditMenuHandler's onAdjust); the caption written there comes back to the editor
 * (request 622) and is kept on the PiP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.captions.sandbox.pip", "com.alvaza"})
public class PipSubtitleTest {
    private Host host;
    private AbstractEditActivity editor;

    @Before
    public void openEditorWithAPip() throws Exception {
        host = new Host();
        EditorStart.signedIn().stop();
        EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        editor = EditorStart.pickFirstVideo(host);
        host.tap("rb_pip");
        host.tap("btn_new_pip");
        host.tap("ivPhotoListThumbnail");
        host.tap(editor.getString(com.pelvovik.R.string.select_media_next));
        host.settle(2000);
        assertEquals(1, AbstractEditActivity.getEditDataHandler(editor).getCollages().size());
    }

    @Test
    public void aCaptionWrittenOnThePipsSubtitleScreenIsKeptOnThePip() {
        host.tap("btn_adjust3");
        assertTrue(String.valueOf(host.top()), host.top() instanceof PipSubtitleActivity);

        host.tap("btn_new_text_add");
        host.type("subtitle_et", "Ride on");
        // the first tap puts the keyboard away (the style panel comes back), the second closes that
        // panel, the third keeps the caption
        host.tap("subtitle_save");
        host.tap("subtitle_save");
        host.tap("subtitle_save");
        // one caption (a fixed-length caption was once added twice: when it was made and when it was kept)
        PipSubtitleActivity screen = (PipSubtitleActivity) host.top();
        assertEquals(1, screen.pipTextFragment.dataHandler.getWords().size());
        host.tap("rb_cancel_2");
        host.settle(2000);

        // back in the editor, the PiP is the screen's cover picture (the caption drawn) and holds the caption
        assertTrue(String.valueOf(host.top()), host.top() == editor);
        List<CollageInfo> pips = AbstractEditActivity.getEditDataHandler(editor).getCollages();
        assertEquals(1, pips.size());
        MediaObject picture = pips.get(0).getMediaObject();
        assertEquals(MediaType.MEDIA_IMAGE_TYPE, picture.getMediaType());
        assertTrue(picture.getMediaPath(), new File(picture.getMediaPath()).isFile());
        List<WordInfoExt> texts = pips.get(0).getAddTextList();
        assertEquals(1, texts.size());
        assertEquals("Ride on", texts.get(0).getCaptionItem().getTextContent());
    }
}
