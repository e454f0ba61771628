package com.pelvovik.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alvaza.models.MediaObject;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.edit.EditorStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import enginestub.ShadowObjectTrackEngine;
import res.ResServer;
import start.Host;

/**
 * The tools of the editor's menus, opened as the user opens them: a picked 5 s video in the editor,
 * the menu bar's item, then the tool's menu item; the panel's control changes the editor's timeline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.tools.sandbox", "com.alvaza"})
public class ClipToolsTest {
    private ResServer res;
    private Host host;
    private AbstractEditActivity editor;

    @Before
    public void openEditor() throws Exception {
        host = new Host();
        EditorStart.signedIn().stop();
        res = ToolHand.resources();
        EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        editor = EditorStart.pickFirstVideo(host);
    }

    @Test
    public void speedPanelSpeedsTheClipUp() {
        host.tap("rb_edit");
        host.tap("btn_speed");
        host.tap("btn_speed_conventional");
        assertNotNull(host.find("Edit menu speed"));

        ToolHand.drag(host, "rs_speed", 1f);
        host.tap("btnSure");

        MediaObject clip = ToolHand.firstClip(editor);
        assertEquals(10f, clip.getSpeed(), 0.01f);
        assertEquals(0.5f, clip.getDuration(), 0.05f);
    }

    @Test
    public void adjustPanelAddsABrightnessAdjustmentToTheTimeline() {
        host.tap("rb_adjust");
        host.tap("btn_new_adjust");
        assertEquals(1, editor.editDataHandler.getFilters().size());
        // not adjusted yet
        assertTrue(Float.isNaN(editor.editDataHandler.getFilters().get(0).getMediaParamImp().getBrightness()));

        ToolHand.drag(host, "sbar_range", 1f);

        assertEquals(1, editor.editDataHandler.getFilters().size());
        float brightness = editor.editDataHandler.getFilters().get(0).getMediaParamImp().getBrightness();
        assertTrue("brightness " + brightness, brightness > 0.9f && brightness <= 1f);
    }

    @Test
    public void volumePanelTurnsTheClipDown() {
        host.tap("rb_edit");
        host.tap("btn_volume");
        host.tap("rl_volume");
        // the clip is what the panel works on; it starts at full volume
        assertEquals(100, ToolHand.firstClip(editor).getMixFactor());

        ToolHand.drag(host, "sb_factor", 0.25f);
        host.tap("btnSure");

        assertEquals(50, ToolHand.firstClip(editor).getMixFactor(), 3);
    }

    @Test
    public void fadeTabFadesTheClipsSoundIn() {
        host.tap("rb_edit");
        host.tap("btn_volume");
        host.tap("rl_volume");
        host.tap("btn_fade_in_out");

        ToolHand.drag(host, "sb_volume_in", 0.3f);
        host.tap("btnSure");

        MediaObject clip = ToolHand.firstClip(editor);
        assertEquals(3f, clip.getAudioFadeIn(), 0.2f);
        assertEquals(0f, clip.getAudioFadeOut(), 0.01f);
    }

    @Test
    public void proportionMenuSetsTheSquareRatio() {
        host.tap("rb_proportion");
        host.tap("btn_1_1");
        host.settle(500);

        assertEquals(1f, editor.editDataHandler.getProportion(), 0.001f);
        assertTrue(host.find("btn_1_1").isSelected());
    }

    @Test
    public void captionPanelAddsAndStylesAText() {
        host.tap("rb_text");
        host.tap("btn_text");
        host.type("subtitle_et", "Ride on");
        host.tap("iv_align_left");
        host.tap("subtitle_save");

        assertEquals(1, editor.editDataHandler.getWords().size());
        com.alvaza.models.caption.CaptionItem text = editor.editDataHandler.getWords().get(0).getCaptionItem();
        assertEquals("Ride on", text.getTextContent());
        assertEquals(0, text.getAlignmentHor());
    }

    @Test
    public void soundEffectsListTheServersSounds() {
        host.tap("rb_audio");
        host.tap("btn_sound_effects");
        host.settle(2000);

        assertTrue(res.requests.toString(), res.requests.contains("POST /data audio/audio-1"));
        // the first sort's first page of sounds, as the server lists them
        com.pelvovik.adapter.SoundAdapter sounds = (com.pelvovik.adapter.SoundAdapter)
                ((androidx.recyclerview.widget.RecyclerView) host.find("rv_music")).getAdapter();
        assertEquals("audio 1", sounds.getMusicInfo(0).getMusicName());
        assertEquals("audio 2", sounds.getMusicInfo(1).getMusicName());
    }

    @Test
    public void soundEffectTappedIsDownloadedAndAddedToTheAudioTrack() {
        host.tap("rb_audio");
        host.tap("btn_sound_effects");
        host.tap("audio 1");
        host.settle(2000);
        // the tap downloads the sound; the row then offers to add it
        assertTrue(res.requests.toString(), res.requests.contains("GET /files/audio-audio-1-1.wav null/null"));
        host.tap("item_add");

        assertEquals(1, editor.editDataHandler.getMusicList().size());
        com.pelvovik.model.SoundInfo sound = editor.editDataHandler.getMusicList().get(0);
        assertEquals("audio 1", sound.getName());
        assertTrue(sound.getPath(), new java.io.File(sound.getPath()).isFile());
        // at the playhead (the start), as long as the sound
        assertEquals(0, sound.getStart());
        assertTrue("trim end " + sound.getTrimEnd(), sound.getTrimEnd() > 0);
        assertEquals(sound.getTrimEnd() - sound.getTrimStart(), sound.getEnd());
        assertEquals(1, editor.editDataHandler.getAudioTimeData(false).size());
    }

    @Test
    public void effectPanelAppliesADownloadedEffectFromThePlayhead() {
        host.tap("rb_effect");
        host.tap("btn_effects_add");
        host.settle(2000);
        host.tap("specialeffects 1");
        host.settle(3000);

        assertTrue(res.requests.toString(), res.requests.contains("GET /files/specialeffects-specialeffects-1-1.zip null/null"));
        assertEquals(1, editor.editDataHandler.getExtEffects().size());
        com.pelvovik.model.ExtEffectInfo effect = editor.editDataHandler.getExtEffects().get(0);
        // the engine's id of the unpacked effect; an effect of no length of its own lasts 3 s
        assertTrue(effect.getFilterId() != 0);
        assertEquals(0f, effect.getStartTime(), 0.01f);
        assertEquals(3f, effect.getEndTime(), 0.01f);
    }

    @Test
    public void animationPanelGivesTheClipAnInAnimation() {
        host.tap("rb_edit");
        host.tap("btn_anim");
        host.settle(2000);
        host.tap("animate2 1"); // the first sort's (in) first animation

        com.alvaza.models.internal.SimpleAnimation in = ToolHand.firstClip(editor).getAnimation(1);
        assertNotNull(in);
        assertTrue(in.getAnimId() != 0);
        // the 1 s the panel gives a new in animation, from the clip's start
        assertEquals(0f, in.getStart(), 0.01f);
        assertEquals(1f, in.getEnd(), 0.01f);
        assertEquals("1.0s", ((android.widget.TextView) host.find("tvIn")).getText().toString());
    }

    @Test
    public void animationPanelGivesTheClipAnOutAnimationAtItsEnd() {
        host.tap("rb_edit");
        host.tap("btn_anim");
        host.settle(2000);
        // the second sort's tab (out animations), then its first animation
        ((android.view.ViewGroup) host.find("rv_sort")).getChildAt(1).performClick();
        host.settle(2000);
        android.view.View item = ToolHand.itemOfPage(host, "viewpager", 1);
        item.performClick();
        host.settle(3000);

        com.alvaza.models.internal.SimpleAnimation out = ToolHand.firstClip(editor).getAnimation(2);
        assertNotNull(out);
        assertEquals(4f, out.getStart(), 0.05f);
        assertEquals(5f, out.getEnd(), 0.05f);
        assertEquals(null, ToolHand.firstClip(editor).getAnimation(1));
    }

    @Test
    public void filterPanelAppliesADownloadedFilter() {
        host.tap("rb_filter");
        host.tap("btn_new_filter");
        host.settle(2000);
        host.tap("icon");
        host.settle(3000);

        assertEquals(res.requests.toString(), 1, editor.editDataHandler.getFilters().size());
        assertEquals("filter_cube 1", editor.editDataHandler.getFilters().get(0).getName());
    }

    @Test
    public void stickerPanelAddsADownloadedStickerAtThePlayhead() {
        host.tap("rb_sticker");
        host.settle(2000);
        // the first sticker sort's second sticker: the tap downloads and unpacks it, then applies it
        ToolHand.itemOfPage(host, "viewpager", 1).findViewById(com.pelvovik.R.id.icon).performClick();
        host.settle(3000);
        host.tap("btnSure");

        assertTrue(res.requests.toString(), res.requests.contains(
                "GET /files/stickers-bc90f540-279d-4f6f-8918-46cacf691da4-2.zip null/null"));
        assertEquals(1, editor.editDataHandler.getStickers().size());
        com.pelvovik.model.StickerInfo sticker = editor.editDataHandler.getStickers().get(0);
        assertEquals("stickers-bc90f540-279d-4f6f-8918-46cacf691da4-2", sticker.getResourceId());
        // 3 s from the playhead (the start); its one frame is the package's picture
        assertEquals(0, sticker.getStart());
        assertEquals(3000, sticker.getEnd());
        assertEquals(1, sticker.getList().size());
    }

    @Test
    public void voiceChangerGivesTheClipABoysVoice() {
        host.tap("rb_edit");
        host.tap("btn_voice_change");
        host.settle(1000);
        // the row's framed tile takes the tap
        ((android.view.View) host.find("Boy").getParent()).findViewById(com.pelvovik.R.id.item_border).performClick();
        host.settle(500);
        host.tap("btnSure");

        assertEquals(com.alvaza.models.MusicFilterType.MUSIC_FILTER_BOY,
                ToolHand.firstClip(editor).getMusicFilterType());
    }

    @Test
    public void freezePanelListsTheServersFreezesAndRefusesOneAtTheClipsStart() {
        host.tap("rb_edit");
        host.tap("btn_freeze");
        host.settle(2000);
        // the server's freeze sort ("Freeze-Frame"), after the panel's "none" and "default freeze"
        assertTrue(res.requests.toString(), res.requests.contains("POST /data specialeffects/specialeffects-2"));
        com.pelvovik.adapter.FreezeAdapter freezes = (com.pelvovik.adapter.FreezeAdapter)
                ((androidx.recyclerview.widget.RecyclerView) host.find("rv_freeze")).getAdapter();
        assertEquals(2 + ResServer.ITEMS, freezes.getItemCount());
        assertEquals("specialeffects 1", freezes.getEffect(2).getName());

        ((android.view.View) host.find("specialeffects 1").getParent()).findViewById(com.pelvovik.R.id.ivItemImage).performClick();
        host.settle(3000);
        assertTrue(res.requests.toString(), res.requests.contains("GET /files/specialeffects-specialeffects-2-1.zip null/null"));
        assertEquals(2, freezes.getSelectedPosition());
        host.tap("btnSure");
        host.settle(2000);

        // the playhead at the clip's start: a freeze needs 0.5 s from both clip edges, so the clip stays whole
        assertEquals(1, AbstractEditActivity.getSceneList(editor).size());
    }

    @Test
    public void freezePanelFreezesAFrameInsideTheClip() {
        // the finger drags the timeline to the clip's middle: the player seeks there
        EditorStart.scrollTimeline(host, 2500);
        assertEquals(2500, editor.getCurrentPosition(), 100);

        host.tap("rb_edit");
        host.tap("btn_freeze");
        host.settle(2000);
        ((android.view.View) host.find("specialeffects 1").getParent()).findViewById(com.pelvovik.R.id.ivItemImage).performClick();
        host.settle(3000);
        host.tap("btnSure");
        host.settle(3000);

        // the clip split at the playhead with the frozen frame between its halves
        java.util.List<?> scenes = AbstractEditActivity.getSceneList(editor);
        assertEquals(3, scenes.size());
        MediaObject frame = (MediaObject) ((com.alvaza.models.Scene) scenes.get(1)).getAllMedia().get(0);
        assertEquals(com.alvaza.models.MediaType.MEDIA_IMAGE_TYPE, frame.getMediaType());
        assertEquals(1, frame.getEffectInfos().size());
    }

    @Test
    public void mosaicButtonAddsAMosaicAtThePlayheadAndItsPanelBlursIt() {
        host.tap("rb_mosaic");
        host.tap("btn_mosaic");
        host.settle(1000);

        // a pixel mosaic over the 3 s from the playhead (the start)
        assertEquals(1, editor.editDataHandler.getMosaics().size());
        com.pelvovik.model.MOInfo mosaic = editor.editDataHandler.getMosaics().get(0);
        assertEquals(9, mosaic.getType());
        assertTrue(mosaic.isMask());
        assertEquals(0, mosaic.getStart());
        assertEquals(3000, mosaic.getEnd());

        // the panel's blur switch, then its strength bar
        host.tap("rb_blur");
        assertEquals(9999, mosaic.getType());
        assertEquals(0.5f, mosaic.getObject().getValue(), 0.01f);
        ToolHand.drag(host, "sbarStrength", 0.9f);
        host.tap("btnSure");

        assertEquals(1, editor.editDataHandler.getMosaics().size());
        assertEquals(0.9f, editor.editDataHandler.getMosaics().get(0).getObject().getValue(), 0.05f);
    }

    @Test
    public void trackedCaptionKeepsItsTrackFrames() {
        host.tap("rb_text");
        host.tap("btn_text");
        host.type("subtitle_et", "Ride on");
        // the first tap puts the keyboard away (the style panel comes back), the second closes that
        // panel, the third closes the text panel and leaves the caption selected
        host.tap("subtitle_save");
        host.tap("subtitle_save");
        host.tap("subtitle_save");
        com.pelvovik.model.WordInfoExt caption = editor.editDataHandler.getWords().get(0);
        assertEquals(caption, editor.getSelectedData(false));

        host.tap("btn_text_track");
        host.tap("tvStart");
        for (int i = 0; i < 20 && !caption.isEnableTracking(); i++) {
            host.settle(500);
        }

        assertTrue(caption.isEnableTracking());
        // the tracker started on the track box inside the preview's frame, which the caption keeps (in fractions)
        int[] start = ShadowObjectTrackEngine.lastStart();
        assertNotNull(start);
        android.view.View preview = editor.getContainer();
        android.graphics.RectF box = caption.getTrackRectF();
        assertEquals(start[0], box.left * preview.getWidth(), 1f);
        assertEquals(start[1], box.top * preview.getHeight(), 1f);
        assertEquals(start[2], box.width() * preview.getWidth(), 1f);
        assertEquals(start[3], box.height() * preview.getHeight(), 1f);
        // a key frame each 0.1 s from the caption's start (its first frame included) up to its end; the object
        // stayed, so the caption stays where it was
        java.util.List<com.alvaza.models.AnimationObject> frames = caption.getCaption().getKeyFrameAnimateList();
        assertEquals(0f, frames.get(0).getAtTime(), 0.001f);
        assertEquals(3f, frames.get(frames.size() - 1).getAtTime(), 0.001f);
        for (com.alvaza.models.AnimationObject frame : frames) {
            assertEquals(caption.getShowRectF(), frame.getRectPosition());
        }
    }

    /** A caption of two parts, each with its own out-animation, split at 1.5 s: each part of the second half keeps its own. */
    @Test
    public void splitCaptionKeepsEachPartsOutAnimation() {
        host.tap("rb_text");
        host.tap("btn_text");
        host.type("subtitle_et", "Ride on");
        host.tap("subtitle_save");
        host.tap("subtitle_save");
        host.tap("subtitle_save");
        com.pelvovik.model.WordInfoExt caption = editor.editDataHandler.getWords().get(0);
        caption.getCaption().addLabel(caption.getCaption().getCaptionAll().get(0).copy());
        caption.setAnim(0, null, new com.pelvovik.model.AnimInfo(1, 0.5f), null, false);
        caption.setAnim(1, null, new com.pelvovik.model.AnimInfo(1, 0.8f), null, false);
        EditorStart.scrollTimeline(host, 1500);

        host.tap("preview_spilt");

        assertEquals(2, editor.editDataHandler.getWords().size());
        com.pelvovik.model.WordInfoExt second = editor.editDataHandler.getWords().get(1);
        assertEquals(0.5f, second.getAnimOutList().get(0).getAnimDuration(), 0.001f);
        assertEquals(0.8f, second.getAnimOutList().get(1).getAnimDuration(), 0.001f);
    }
}
