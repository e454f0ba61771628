package com.pelvovik.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.UniformParam;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.activity.MainEditIntentHelper;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.model.template.bean.TemplateMagnifierEffect;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import res.ResServer;
import start.Host;

/**
 * Templates: the editor opened for an example export (MainEditIntentHelper's example intent) saves
 * the project as a template on export (ExportHandler.exportTemplate: config.json and the clips
 * in a template folder); the editor opened for an example import builds its project from that
 * template (TemplateManager). The editor is reached behind the editor SDK's licence check
 * (SdkEntry.appKeyIsInvalid refuses the album's entry from the start), with the Intent the app builds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.edit.sandbox.template", "com.alvaza"})
public class TemplateTest {
    private ResServer res;

    @After
    public void tearDown() {
        if (res != null) {
            res.stop();
        }
    }

    @Test
    public void exportSavesTheProjectAsATemplate() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        String folder = saveTemplate(host, path);

        assertTrue(new File(folder, "config.json").isFile());
        assertEquals(host.application().getString(com.pelvovik.R.string.save_template_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exampleImportBuildsTheProjectFromTheTemplate() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        String folder = saveTemplate(host, path);

        // The picked template is read (the template list is not in the tree); the example import
        // opens the editor on it as MainEditIntentHelper.startEdit does.
        TemplateManager.getInstance().read(folder);
        AbstractEditActivity editor = (AbstractEditActivity) host.startActivity(
                MainEditIntentHelper.createExampleEditIntent(host.application(), true, false, null));
        host.settle(3000);

        List<?> scenes = AbstractEditActivity.getSceneList(editor);
        assertEquals(1, scenes.size());
        MediaObject clip = (MediaObject) ((Scene) scenes.get(0)).getAllMedia().get(0);
        // The clip is the template's copy of the saved project's clip, at its length.
        assertTrue(clip.getMediaPath().startsWith(new File(folder).getCanonicalPath()));
        assertEquals(5.0f, clip.getDuration(), 0.01f);
        assertFalse(editor.isFinishing());
    }

    /** An example import with no template read: the editor closes before it loads anything. */
    @Test
    public void exampleImportWithoutATemplateClosesTheEditor() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        EditorStart.startApp(host);
        TemplateManager.getInstance().recycler();
        host.startActivity(MainEditIntentHelper.createExampleEditIntent(host.application(), true, false, null));
        host.settle(1000);
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
    }

    /** A folder copy (FileUtils.syncCopyFolder, as template items copy their folders) that the listener cancels copies no further files. */
    @Test
    public void aCancelledFolderCopyStopsAtTheFileItIsOn() throws Exception {
        File from = folderOfThreeFiles();
        File to = new File(from.getParentFile(), "copy");
        // The copy reports progress at most every 150 ms of the clock, which here starts near 0.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        FileUtils.syncCopyFolder(from, to, new FileUtils.IExport2() {
            @Override
            public boolean onProgress(int p, int max) {
                return true;
            }

            @Override
            public void onError() {
            }
        });
        assertEquals(1, to.list().length);
    }

    /** FileUtils.moveFiles, beside the copy: a file that cannot be written to the target (a full disk) stays in the source. */
    @Test
    public void aFolderMoveThatCannotWriteKeepsTheSource() throws Exception {
        File from = folderOfThreeFiles();
        File to = new File(from.getParentFile(), "moved");
        assertTrue(to.mkdirs());
        for (String name : from.list()) {
            Files.createSymbolicLink(new File(to, name).toPath(), new File("/dev/full").toPath());
        }
        assertFalse(FileUtils.moveFiles(from.getPath(), to.getPath()));
        assertEquals(3, from.list().length);
    }

    /** A magnifier with a uniform parameter, saved in a template and read back: the parameter comes back. */
    @Test
    public void aMagnifiersUniformParameterIsSavedInTheTemplate() {
        TemplateMagnifierEffect saved = new TemplateMagnifierEffect();
        UniformParam radius = new UniformParam("radius", "float");
        radius.addFrame(new UniformParam.Frame(0f, 0.3f));
        saved.uniformParamList = new ArrayList<>();
        saved.uniformParamList.add(radius);

        TemplateMagnifierEffect read = new TemplateMagnifierEffect();
        assertTrue(read.readJson(saved.toJson()));
        assertEquals(1, read.uniformParamList.size());
        assertEquals(0.3f, read.uniformParamList.get(0).getFrameArray().get(0).value, 0.001f);
    }

    static File folderOfThreeFiles() throws Exception {
        File from = Files.createTempDirectory("folder").resolve("from").toFile();
        assertTrue(from.mkdirs());
        for (String name : new String[]{"a.bin", "b.bin", "c.bin"}) {
            Files.write(new File(from, name).toPath(), new byte[8192]);
        }
        return from;
    }

    /** Example export: the editor on one clip, export (a non-member exports directly): the saved template's folder. */
    static String saveTemplate(Host host, String path) throws Exception {
        Activity editor = host.startActivity(MainEditIntentHelper.createExampleEditIntent(host.application(),
                false, true, scenes(host.application(), path)));
        host.settle(2000);
        host.tap("btnExport");
        host.tap("tvExport");
        host.settle(3000);
        assertTrue(editor.isFinishing());
        // The editor's settings (AppConfiguration) keep the template saved last, in the context the SDK was set up with.
        String folder = SdkEntry.mContext.getSharedPreferences("editor_configuration", Context.MODE_PRIVATE)
                .getString("template_path", null);
        assertNotNull(folder);
        return folder;
    }

    /** One scene for the clip, as the album (SelectMediaActivity.openEditor) builds it. */
    static ArrayList<Scene> scenes(Context context, String path) throws Exception {
        ArrayList<Scene> scenes = new ArrayList<>();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(context, path));
        scenes.add(scene);
        return scenes;
    }
}
