package com.pelvovik.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.demo.live.LiveRoomActivity;
import com.pelvovik.demo.picture.EditPictureActivity;
import com.pelvovik.demo.recorder.activity.AudioRecordActivity;
import com.pelvovik.demo.recorder.activity.ConvertToTextActivity;
import com.pelvovik.demo.recorder.activity.ExtractAudioActivity;
import com.pelvovik.demo.slowmotion.SlowMotionEditActivity;
import com.pelvovik.demo.splice.SpliceActivity;
import com.pelvovik.demo.splice.bean.SpliceGridMediaInfo;
import com.pelvovik.demo.splice.helper.EffectHelper;
import com.pelvovik.demo.text.SubtitleEditActivity;
import com.pelvovik.edit.EditorStart;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.WordInfoExt;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.activity.AbstractEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import start.Host;

/**
 * The demo screens, each started as Android starts it (from the manifest, with the Intent its caller
 * builds) after the program's start (which sets the editor SDK up): the cover's picture editor
 * (PadCoverFragment), the music tool's audio extraction (MusicFragment), the caption style screen
 * (SubtitleListFragment), slow motion (SlowMotionEditContract) and the splice (SpliceActivity.launch,
 * which nothing in the app calls).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.demo.sandbox", "com.alvaza"})
public class DemoScreensTest {

    /**
     * The cover's picture editor (cover mode with a 16:9 ratio) crops a square picture to 16:9,
     * saves it as a PNG into the phone's media store and hands its Uri back.
     */
    @Test
    public void pictureEditorSavesTheCoverCroppedToItsRatio() throws Exception {
        Host host = new Host();
        EditorStart.startApp(host);
        File picture = new File(host.application().getCacheDir(), "cover.png");
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity editor = host.startActivity(EditPictureActivity.buildIntent(host.application(), picture.getPath(),
                16 / 9f, "Cover", 1, true));
        host.settle(1000);
        // The media store's first picture row (Robolectric's media provider), and what is written into it.
        ShadowContentResolver mediaStore = shadowOf(editor.getContentResolver());
        Uri row = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        mediaStore.registerOutputStream(row, png);
        host.tap("btnExport");
        host.settle(3000);

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(row.toString(), shadowOf(editor).getResultIntent().getStringExtra("picture_path"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size(), options);
        assertEquals(320, options.outWidth);
        assertEquals(16 / 9f, options.outWidth / (float) options.outHeight, 0.02f);
    }

    /**
     * The music tool's "extract from a video": the export of the sound goes through the editor SDK,
     * whose licence check refuses it (export not authorized), so nothing is handed back and the
     * screen stays open, as its failure branch does.
     */
    @Test
    public void extractAudioIsRefusedByTheLicenceCheck() throws Exception {
        Host host = new Host();
        EditorStart.startApp(host);
        String video = EditorStart.addVideo(host.application(), "ride.mp4", 3000);
        Activity screen = host.startActivity(ExtractAudioActivity.createIntent(host.application(), video));
        assertEquals(ExtractAudioActivity.class, screen.getClass());
        host.tap("tv_sure");
        host.settle(2000);

        assertFalse(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent());
    }

    /**
     * The caption style screen (SubtitleListFragment's edit): the caption comes back as it is
     * shown there, on a timeline of its own from 0 to 3 s.
     */
    @Test
    public void captionStyleScreenHandsBackTheCaption() {
        Host host = new Host();
        EditorStart.startApp(host);
        WordInfoExt caption = new WordInfoExt();
        caption.initDefault("Day one");
        caption.setTimeline(5000, 9000);
        Activity screen = host.startActivity(SubtitleEditActivity.createIntent(host.application(), caption, 16 / 9f));
        host.settle(1500);
        host.tap("btn_sure");

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        WordInfoExt result = shadowOf(screen).getResultIntent().getParcelableExtra("wordInfo");
        assertNotNull(result);
        assertEquals(0, result.getTimeLineFrom());
        assertEquals(3000, result.getTimeLineTo());
        assertEquals("Day one", result.getCaptionItem().getTextContent());
    }

    /** Slow motion needs footage of 60 fps or more: a clip whose rate is lower closes the screen with a message. */
    @Test
    public void slowMotionRefusesALowFrameRate() throws Exception {
        Host host = new Host();
        EditorStart.startApp(host);
        String video = EditorStart.addVideo(host.application(), "ride.mp4", 3000);
        Activity top = host.startActivity(SlowMotionEditActivity.createIntent(host.application(), video));

        assertNotEquals(SlowMotionEditActivity.class, top.getClass());
        assertEquals(host.application().getString(com.pelvovik.R.string.vemultitrack_slowmotion_fps_low, 60),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * The live room and the two recorder screens are empty deprecated classes (BaseActivity with
     * nothing added): each starts as Android starts it and stays up, showing nothing of its own.
     */
    @Test
    public void deprecatedLiveAndRecorderScreensStart() {
        Host host = new Host();
        EditorStart.startApp(host);
        for (Class<?> screen : new Class<?>[]{LiveRoomActivity.class, AudioRecordActivity.class, ConvertToTextActivity.class}) {
            Activity started = host.startActivity(new Intent(host.application(), screen));
            assertEquals(screen, started.getClass());
            assertFalse(started.isFinishing());
            host.back();
            assertTrue(started.isFinishing());
        }
    }

    /**
     * The splice (SpliceActivity.launch with two picked videos): the first layout of the two-cell
     * group puts them side by side, the second layout picked in the layout list stacks them, and
     * the export hands the cells to the editor (the longest as the scene, the other as a collage).
     */
    @Test
    public void spliceLaysTwoVideosInItsGridAndExportsThem() throws Exception {
        Host host = new Host();
        EditorStart.startApp(host);
        ArrayList<MediaObject> picked = new ArrayList<>();
        picked.add(new MediaObject(EditorStart.addVideo(host.application(), "left.mp4", 2000)));
        picked.add(new MediaObject(EditorStart.addVideo(host.application(), "right.mp4", 3000)));
        SpliceActivity.launch(host.top(), picked, false, 1);
        host.settle(2500);
        SpliceActivity splice = (SpliceActivity) host.top();
        assertFalse(splice.isFinishing());
        assertEquals(2, splice.gridMediaList.size());
        assertEquals(new RectF(0, 0, 0.5f, 1), cell(splice, 0));
        assertEquals(new RectF(0.5f, 0, 1, 1), cell(splice, 1));

        RecyclerView layouts = (RecyclerView) host.find("recyclerView");
        layouts.getChildAt(1).performClick();
        host.settle(1500);
        assertEquals(new RectF(0, 0, 1, 0.5f), cell(splice, 0));
        assertEquals(new RectF(0, 0.5f, 1, 1), cell(splice, 1));
        // The preview places each video where its cell now is.
        for (int i = 0; i < 2; i++) {
            assertEquals(cell(splice, i), ((SpliceGridMediaInfo) splice.gridMediaList.get(i)).getMediaObject().getShowRectF());
        }
        // The blend slider feathers the cells' shared edge: the upper cell's bottom and the lower
        // cell's top (effect/feather.zip's parameters) take the slider's value, and the cells overlap.
        host.tap("btn_blend");
        View blend = host.find("sbarBlend");
        Host.touch(blend, MotionEvent.ACTION_DOWN, blend.getWidth() * 0.4f, blend.getHeight() / 2f);
        Host.touch(blend, MotionEvent.ACTION_UP, blend.getWidth() * 0.4f, blend.getHeight() / 2f);
        host.settle(1000);
        float feather = splice.getOffset();
        assertEquals(0.4f, feather, 0.05f);
        List<?> effects = splice.viewModel.getEffectInfos();
        assertEquals(2, effects.size());
        assertEquals(feather, EffectHelper.findParamValue(((EffectInfo) effects.get(0)).getUniformParamList(), "bottom"), 0.001f);
        assertEquals(0f, EffectHelper.findParamValue(((EffectInfo) effects.get(0)).getUniformParamList(), "top"), 0.001f);
        assertEquals(feather, EffectHelper.findParamValue(((EffectInfo) effects.get(1)).getUniformParamList(), "top"), 0.001f);
        assertTrue(media(splice, 0).getShowRectF().bottom > media(splice, 1).getShowRectF().top);

        host.tap("btnExport");
        host.settle(2000);
        assertTrue(String.valueOf(host.top()), host.top() instanceof AbstractEditActivity);
        List<?> scenes = AbstractEditActivity.getSceneList((AbstractEditActivity) host.top());
        assertEquals(1, scenes.size());
        assertTrue(((Scene) scenes.get(0)).getAllMedia().get(0).getMediaPath().endsWith("right.mp4"));
        assertEquals(1, host.top().getIntent().getParcelableArrayListExtra("intent_extra_collections").size());
        // The feather goes with the export: the collage's effect keeps the slider's value.
        List<ExtEffectInfo> exported = AbstractEditActivity.getEditDataHandler((AbstractEditActivity) host.top()).getExtEffects();
        assertEquals(2, exported.size());
        assertEquals(feather, EffectHelper.findParamValue(exported.get(0).getUniformParamList(), "bottom"), 0.001f);
    }

    /**
     * On the splice's side-by-side layout, the first cell picked and its right edge dragged from
     * the middle to 60% of the width: the cell widens to there and the second cell (linked to that
     * edge) gives way, keeping the two cells' inner borders (0.01 each) between them.
     */
    @Test
    public void spliceEdgeDragMovesTheLinkedCell() throws Exception {
        Host host = new Host();
        EditorStart.startApp(host);
        ArrayList<MediaObject> picked = new ArrayList<>();
        picked.add(new MediaObject(EditorStart.addVideo(host.application(), "left.mp4", 2000)));
        picked.add(new MediaObject(EditorStart.addVideo(host.application(), "right.mp4", 3000)));
        SpliceActivity.launch(host.top(), picked, false, 1);
        host.settle(2500);
        SpliceActivity splice = (SpliceActivity) host.top();
        View grid = splice.dragLayout;
        float w = grid.getWidth();
        float h = grid.getHeight();
        Host.touch(grid, MotionEvent.ACTION_DOWN, w / 4, h / 2);
        Host.touch(grid, MotionEvent.ACTION_UP, w / 4, h / 2);
        host.settle(500);
        // The picked cell's edge handles are placed as the view draws its frame.
        grid.draw(new Canvas(Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888)));
        Host.touch(grid, MotionEvent.ACTION_DOWN, w / 2 - 1, h / 2);
        Host.touch(grid, MotionEvent.ACTION_MOVE, w * 0.6f, h / 2);
        Host.touch(grid, MotionEvent.ACTION_UP, w * 0.6f, h / 2);
        host.settle(500);

        assertEquals(0.6f, cell(splice, 0).right, 0.01f);
        assertEquals(0f, cell(splice, 0).left, 0.001f);
        assertEquals(0.62f, cell(splice, 1).left, 0.01f);
        assertEquals(1f, cell(splice, 1).right, 0.001f);
    }

    /**
     * The splice's border panel: its inner slider pressed at the left end grows each cell over
     * their shared edge by the layout's inner border (0.01), the outer edges staying put.
     */
    @Test
    public void spliceInnerBorderSliderMovesTheSharedEdge() throws Exception {
        Host host = new Host();
        EditorStart.startApp(host);
        ArrayList<MediaObject> picked = new ArrayList<>();
        picked.add(new MediaObject(EditorStart.addVideo(host.application(), "left.mp4", 2000)));
        picked.add(new MediaObject(EditorStart.addVideo(host.application(), "right.mp4", 3000)));
        SpliceActivity.launch(host.top(), picked, false, 1);
        host.settle(2500);
        SpliceActivity splice = (SpliceActivity) host.top();
        host.tap("btn_border");
        View inner = host.find("sliderInner");
        Host.touch(inner, MotionEvent.ACTION_DOWN, 0, inner.getHeight() / 2f);
        Host.touch(inner, MotionEvent.ACTION_UP, 0, inner.getHeight() / 2f);
        host.settle(500);

        assertEquals(0.51f, media(splice, 0).getShowRectF().right, 0.002f);
        assertEquals(0f, media(splice, 0).getShowRectF().left, 0.001f);
        assertEquals(0.49f, media(splice, 1).getShowRectF().left, 0.002f);
        assertEquals(1f, media(splice, 1).getShowRectF().right, 0.001f);
    }

    private static MediaObject media(SpliceActivity splice, int index) {
        return ((SpliceGridMediaInfo) splice.gridMediaList.get(index)).getMediaObject();
    }

    private static RectF cell(SpliceActivity splice, int index) {
        return ((SpliceGridMediaInfo) splice.gridMediaList.get(index)).getGridInfo().getRect();
    }
}
