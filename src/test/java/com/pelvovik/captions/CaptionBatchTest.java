package com.pelvovik.captions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.edit.EditorStart;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.ExtractColorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.List;

import asr.AsrServer;
import res.ResServer;
import start.Host;

/**
 * Captions edited together and a caption's colour: a picked 5 s video in the editor, captions made by
 * speech to captions; the text menu's batch edit lists them, edits their texts and deletes the ones
 * selected. A caption added with the text menu: the style panel's swatches open the colour picker,
 * whose colour is the caption's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.captions.sandbox.batch", "com.alvaza"})
public class CaptionBatchTest {
    private static ResServer res;
    private static AsrServer asr;
    private Host host;
    private AbstractEditActivity editor;

    /** The editor reads the addresses once per sandbox (SdkService's UI configuration), so the servers stay. */
    private static void servers() throws IOException {
        if (res == null) {
            res = ResServer.start(0);
            asr = AsrServer.start(0);
        }
        System.setProperty("editor.res.url", res.baseUrl());
        System.setProperty("editor.asr.url", asr.baseUrl());
    }

    @Before
    public void openEditor() throws Exception {
        host = new Host();
        EditorStart.signedIn().stop();
        servers();
        SpeechToCaptionsTest.withSoundTrack(EditorStart.addVideo(host.application(), "talk.mp4", 5000));
        EditorStart.startApp(host);
        editor = EditorStart.pickFirstVideo(host);
    }

    @Test
    public void theBatchPanelEditsTheCaptionsTexts() {
        captionsFromSpeech();
        host.tap("btn_text_batch_edit");
        RecyclerView rows = (RecyclerView) host.await("rvData");
        assertEquals(3, rows.getAdapter().getItemCount());
        // a row tapped opens its text; what is typed is that caption's text
        row(rows, 1).performClick();
        host.type("subtitle_et", "Two");
        row(rows, 0).performClick();
        host.type("subtitle_et", "One");
        // the background closes the text, then the panel
        host.tap("ivBackground");
        host.tap("ivBackground");

        List<WordInfoExt> words = editor.editDataHandler.getWords();
        assertEquals(3, words.size());
        assertEquals("One", words.get(0).getText());
        assertEquals("Two", words.get(1).getText());
        assertEquals("Two", words.get(1).getCaptionItem().getTextContent());
        assertEquals("speech 3", words.get(2).getText());
    }

    @Test
    public void theBatchPanelDeletesTheSelectedCaptions() {
        captionsFromSpeech();
        host.tap("btn_text_batch_edit");
        RecyclerView rows = (RecyclerView) host.await("rvData");
        host.tap("tvSelect");
        // in select mode a row tapped is selected
        row(rows, 0).performClick();
        row(rows, 2).performClick();
        host.tap("tvDelete");

        List<WordInfoExt> words = editor.editDataHandler.getWords();
        assertEquals(1, words.size());
        assertEquals("speech 2", words.get(0).getText());
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void aColourPickedIsTheCaptionsTextColour() {
        host.tap("rb_text");
        host.tap("btn_text");
        host.type("subtitle_et", "Ride on");
        host.tap("color_swatches");
        ExtractColorView square = (ExtractColorView) host.await("extract_color_view");
        // the screen draws the picker, which sizes its colour square on its first draw
        square.draw(new Canvas(Bitmap.createBitmap(square.getWidth(), square.getHeight(), Bitmap.Config.ARGB_8888)));
        float x = square.getWidth() / 2f;
        float y = square.getHeight() * 3 / 4f;
        Host.touch(square, MotionEvent.ACTION_DOWN, x, y);
        Host.touch(square, MotionEvent.ACTION_UP, x, y);
        host.settle(300);
        int picked = square.getColor();
        host.tap("tvSure");
        host.tap("subtitle_save");

        assertNotEquals(Color.WHITE, picked);
        assertEquals(1, editor.editDataHandler.getWords().size());
        assertEquals(picked, editor.editDataHandler.getWords().get(0).getCaptionItem().getTextColor());
    }

    /** Speech to captions (see {@link SpeechToCaptionsTest}): 5 s of sound, three captions at 0-2, 2-4, 4-5 s. */
    private void captionsFromSpeech() {
        SpeechToCaptionsTest.openIdentifyPanel(host);
        host.tap("btnSure");
        SpeechToCaptionsTest.waitForWords(host, editor);
        assertEquals(3, editor.editDataHandler.getWords().size());
    }

    /** The shown text of the given row of the batch list. */
    private static View row(RecyclerView rows, int position) {
        // the made-up panel layout sits in a container the host leaves unmeasured: the list is laid out as a phone's screen would,
        // twice, as the rows shown first make the panel's scroll listener redraw them
        for (int i = 0; i < 2; i++) {
            rows.forceLayout();
            rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 720, 600);
        }
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        return holder.itemView.findViewById(com.pelvovik.R.id.tvText);
    }
}
