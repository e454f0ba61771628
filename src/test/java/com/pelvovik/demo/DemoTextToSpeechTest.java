package com.pelvovik.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.VirtualVideoView;
import com.pelvovik.R;
import com.pelvovik.demo.text.AudioActivity;
import com.pelvovik.demo.text.TextAnimActivity;
import com.pelvovik.demo.textToSpeech.activity.TextToSpeechActivity;
import com.pelvovik.edit.EditorStart;
import com.pelvovik.model.TextNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import res.ResServer;
import start.Host;
import tts.EdgeTtsServer;

/**
 * The text-to-speech demo screen (TextToSpeechActivity), started as Android starts it (nothing in
 * the build opens it) after the program's start: the typed text is spoken by the Edge TTS service
 * (the stand-in tts.EdgeTtsServer: silence, 100 ms a character) with the first voice of the
 * resource server's list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.demo.tts.sandbox", "com.alvaza"})
public class DemoTextToSpeechTest {
    private ResServer res;
    private EdgeTtsServer tts;

    @After
    public void tearDown() throws Exception {
        res.stop();
        tts.stop();
    }

    private Activity openScreen(Host host, boolean fromTextAnim) throws Exception {
        res = EditorStart.signedIn();
        tts = EdgeTtsServer.start();
        System.setProperty("editor.tts.url", tts.url());
        EditorStart.startApp(host);
        Intent intent = new Intent(host.application(), TextToSpeechActivity.class);
        intent.putExtra("_text_anim", fromTextAnim);
        Activity screen = host.startActivity(intent);
        assertEquals(TextToSpeechActivity.class, screen.getClass());
        host.settle(1000);
        host.type("ed_text", "We rode.");
        assertTrue(host.find("tvNext").isEnabled());
        host.tap("tvNext");
        return screen;
    }

    /**
     * Opened for the text animation (its "_text_anim" flag): the spoken text goes on to the text
     * animation screen, which gets the text as its caption with the voice's audio file and lists
     * it in its caption list (SubtitleListFragment, the edit button).
     */
    @Test
    public void theSpokenTextOpensTheTextAnimation() throws Exception {
        Host host = new Host();
        openScreen(host, true);
        for (int i = 0; i < 30 && !(host.top() instanceof TextAnimActivity); i++) {
            host.settle(500);
        }

        assertTrue(String.valueOf(host.top()), host.top() instanceof TextAnimActivity);
        synchronized (tts.messages) {
            assertTrue(tts.messages.toString(), tts.messages.toString().contains("ssml: We rode."));
        }
        ArrayList<TextNode> lines = host.top().getIntent().getParcelableArrayListExtra("_text_list");
        assertEquals(1, lines.size());
        assertEquals("We rode.", lines.get(0).getText());
        assertNotNull(lines.get(0).getTTSMusic());

        // Once its preview is built, the edit button's caption list draws the caption, and its
        // sure button goes back to the text animation.
        Activity anim = host.top();
        VirtualVideoView preview = (VirtualVideoView) host.find("epvPreview");
        for (int i = 0; i < 20 && preview.getVideoWidth() == 0; i++) {
            host.settle(300);
        }
        host.tap("btnEdit");
        View list = host.find("list");
        assertNotNull(host.screen(), list);
        List<String> drawn = new ArrayList<>();
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        assertTrue(drawn.toString(), drawn.contains("We rode."));
        host.tap("ivSure");
        assertSame(anim, host.top());
        assertNull(host.screen(), host.find("list"));

        // Exported once its preview is built again: the caption's video goes to the media store
        // and the screen hands it back.
        for (int i = 0; i < 20 && preview.getVideoWidth() == 0; i++) {
            host.settle(300);
        }
        host.tap("btnExport");
        host.settle(3000);
        assertTrue(host.screen(), anim.isFinishing());
        String exported = shadowOf(anim).getResultIntent().getStringExtra("edit_result");
        assertTrue(exported, exported.startsWith("content://media/"));
    }

    /**
     * Opened on its own: the spoken text is exported as an audio file through the editor SDK,
     * whose licence check (AlvaZaAuth.exportEnable, checked by VirtualAudio's export) refuses the
     * export, so no folder is asked for and the screen stays.
     */
    @Test
    public void theAudioExportIsRefusedByTheLicenceCheck() throws Exception {
        Host host = new Host();
        Activity screen = openScreen(host, false);
        host.settle(5000);

        synchronized (tts.messages) {
            assertTrue(tts.messages.toString(), tts.messages.toString().contains("ssml: We rode."));
        }
        assertEquals(screen.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
        // no folder picker asked for (the started screens are the program's start and this one)
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            assertFalse(started.toString(), Intent.ACTION_OPEN_DOCUMENT_TREE.equals(started.getAction()));
        }
        assertFalse(screen.isFinishing());
    }

    /**
     * The text or recording screen (AudioActivity) in its text mode: the typed lines (split
     * into words) are spoken one by one and the text animation opens with them as its captions.
     */
    @Test
    public void typedLinesAreSpokenIntoTheTextAnimation() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        tts = EdgeTtsServer.start();
        System.setProperty("editor.tts.url", tts.url());
        EditorStart.startApp(host);
        Activity screen = host.startActivity(new Intent(host.application(), AudioActivity.class));
        assertEquals(AudioActivity.class, screen.getClass());
        host.settle(1000);
        host.type("subtitle_et", "Ride\nSwim");
        assertTrue(host.find("ivSure").isEnabled());
        host.tap("ivSure");
        for (int i = 0; i < 30 && !(host.top() instanceof TextAnimActivity); i++) {
            host.settle(500);
        }

        assertTrue(String.valueOf(host.top()), host.top() instanceof TextAnimActivity);
        synchronized (tts.messages) {
            assertTrue(tts.messages.toString(), tts.messages.toString().contains("ssml: Ride"));
            assertTrue(tts.messages.toString(), tts.messages.toString().contains("ssml: Swim"));
        }
        ArrayList<TextNode> lines = host.top().getIntent().getParcelableArrayListExtra("_text_list");
        assertEquals(2, lines.size());
        assertEquals("Ride", lines.get(0).getText());
        assertEquals("Swim", lines.get(1).getText());
    }

    /**
     * The text or recording screen in its recording mode: a take of the phone's microphone (a silent
     * room's faint noise) is kept as the screen's first recording, from 0 on its timeline; a take
     * paused as soon as it starts has heard nothing and is dropped, as the screen drops a silent one.
     */
    @Test
    public void aRecordedTakeIsKept() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        tts = EdgeTtsServer.start();
        EditorStart.startApp(host);
        shadowOf(host.application()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioActivity screen = (AudioActivity) host.startActivity(new Intent(host.application(), AudioActivity.class));
        host.settle(1000);
        host.tap("tvAudioType");

        View record = host.find("ivRecord");
        record.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        record.performClick();
        host.settle(500);
        assertEquals(screen.getString(R.string.vemultitrack_text_anim_text_null), ShadowToast.getTextOfLatestToast());
        assertEquals(0, screen.musicList.size());

        host.tap("ivRecord");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        host.tap("ivRecord");
        assertEquals(1, screen.musicList.size());
        Music take = screen.musicList.get(0);
        assertEquals(0, take.getTimelineStart(), 0.001);
        assertTrue(BaseVirtual.getMediaInfo(take.getMusicPath(), null) >= 2);
        assertTrue(host.find("ivSure").isEnabled());
    }
}
