package com.pelvovik.edit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.activity.CorrectionActivity;
import com.pelvovik.activity.CropImportActivity;
import com.pelvovik.activity.CropRotateMirrorActivity;
import com.pelvovik.activity.ImageClipActivity;
import com.pelvovik.activity.InterceptAndCropActivity;
import com.pelvovik.activity.TrimMediaActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import enginestub.ShadowEngineMediaInfo;
import enginestub.ShadowM;
import res.ResServer;
import start.Host;

/**
 * The editor's import tools, each opened from the editor on its clip with the Intent the app builds
 * for it: trim, intercept-and-crop and picture crop hand their result back to the editor. The crop,
 * rotate and mirror screen, crop on import and perspective correction enable their Done only once
 * the engine's player reports prepared (which its stand-in does not yet report); they cancel back
 * to the editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.edit.sandbox.tools", "com.alvaza"},
        shadows = {ShadowM.class, ShadowEngineMediaInfo.class})
public class ImportToolsTest {
    private ResServer res;
    private Host host;
    private AbstractEditActivity editor;
    private String path;

    @After
    public void tearDown() {
        res.stop();
    }

    private Scene openClip() throws Exception {
        host = new Host();
        res = EditorStart.signedIn();
        path = EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        editor = EditorStart.pickFirstVideo(host);
        return (Scene) AbstractEditActivity.getSceneList(editor).get(0);
    }

    private Activity open(Intent intent) {
        editor.startActivityForResult(intent, 610);
        host.settle(2000);
        return host.top();
    }

    /** Taps the screen's button that ends it: back in the editor. */
    private void done(String id) {
        host.tap(id);
        host.settle(2000);
        assertEquals(editor, host.top());
    }

    @Test
    public void cropRotateMirrorOpensFromTheEditorAndCancels() throws Exception {
        Scene scene = openClip();
        CropRotateMirrorActivity.launchWithoutProgress(editor, scene, false, 610);
        host.settle(2000);
        assertEquals(CropRotateMirrorActivity.class, host.top().getClass());
        done("ivCancel");
    }

    @Test
    public void perspectiveCorrectionOpensAndCancels() throws Exception {
        Scene scene = openClip();
        assertEquals(CorrectionActivity.class, open(CorrectionActivity.createIntent(editor, scene)).getClass());
        done("ivCancel");
    }

    @Test
    public void cropOnImportOpensAndCancels() throws Exception {
        Scene scene = openClip();
        assertEquals(CropImportActivity.class, open(CropImportActivity.createIntent(editor, scene, 1f)).getClass());
        done("ivCancel");
    }

    @Test
    public void trimHandsTheClipBack() throws Exception {
        Scene scene = openClip();
        MediaObject media = scene.getAllMedia().get(0);
        assertEquals(TrimMediaActivity.class, open(TrimMediaActivity.getStartIntent(editor, media, false)).getClass());
        done("ivSure");
    }

    @Test
    public void interceptAndCropHandsTheClipBack() throws Exception {
        Scene scene = openClip();
        MediaObject media = scene.getAllMedia().get(0);
        assertEquals(InterceptAndCropActivity.class, open(InterceptAndCropActivity.createIntent(editor, media, 3000, 1f, false)).getClass());
        done("btnSure");
    }

    @Test
    public void pictureCropHandsThePictureBack() throws Exception {
        openClip();
        assertEquals(ImageClipActivity.class, open(ImageClipActivity.createIntent(editor, path)).getClass());
        done("btnExport");
    }
}
