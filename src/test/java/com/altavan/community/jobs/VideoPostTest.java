package com.altavan.community.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altavan.commlib.keeper.AppConfigKeeper;
import com.altavan.community.bean.Draft;
import com.altavan.community.bean.LocalMediaEx;
import com.altavan.community.ui.adapter.dynamicdraftadapter.DynamicDraftAdapter;
import com.altavan.community.ui.adapter.DynamicCreateImageAdapter;
import com.altavan.community.bean.UploadTask;
import com.altavan.community.upload.UploadListener;
import com.altavan.community.upload.UploadService;
import com.altavan.sportdv.utils.SPUtils;
import com.alvaza.BaseVirtual;
import com.alvaza.listener.ExportListener;
import com.google.gson.JsonObject;
import com.pelvovik.handler.ExportHandler;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.api.SdkEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Method;

import cloud.AccountArea;
import cloud.CloudServer;
import cloud.CommunityArea;
import com.pelvovik.edit.EditorStart;
import res.ResServer;
import start.Host;

/**
 * A video post from the Find tab. The composer's media tile goes through the editor SDK's album
 * (SdkEntry.selectMediaNew), whose licence check (AlvaZa.checkAppKey) refuses. Behind it, the
 * composer starts the album as selectMediaNew does once the key passes
 * (SelectMediaActivity.createEditIntent, videos, request code 111): a video of the phone's media
 * store is picked, opens in the editor, and the back key leaves the editor through its own back
 * handling, which keeps it as a draft; the draft's id comes back to the composer
 * ("edit_result_draft_id"), which shows it as the post's video. Publishing hands the task to the
 * upload service, whose first step exports the draft through SdkEntry.onExportDraft: the same
 * licence check refuses there, so the upload stays at its start and nothing is published. Behind
 * that check, the editor's export of the draft is handed to the service as its export listener
 * takes it; the service compresses, uploads to the S3 replacement, detects the language and
 * publishes, and the video post shows in the feed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.altavan.community.jobs.videosandbox", "com.alvaza"})
public class VideoPostTest {
    /** SdkEntry.selectMediaNew's request code in the composer (requestSelectMedia). */
    private static final int SELECT_MEDIA = 111;

    private CloudServer cloud;
    private translate.TranslateServer translator;
    private ResServer res;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start(0);
        System.setProperty("cloud.base.url", cloud.baseUrl());
        translator = new translate.TranslateServer();
        System.setProperty("translate.base.url", translator.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("s3.local.dir");
        res.stop();
        cloud.stop();
        translator.close();
    }

    @Test
    public void pickedVideoBecomesADraftWhoseExportIsRefused() throws Exception {
        File bucket = folder.newFolder("s3");
        System.setProperty("s3.local.dir", bucket.getPath());
        Host host = new Host();
        ServiceController<UploadService> upload = startAndBind(host);
        Activity composer = composerWithEditedVideo(host);
        int draftId = SdkEntry.getDraftList(composer).get(0).getId();

        DynamicCreateImageAdapter tiles = (DynamicCreateImageAdapter) ((RecyclerView) host.find("image_list")).getAdapter();
        assertEquals(1, tiles.getData().size());
        LocalMediaEx video = tiles.getData().get(0);
        assertNotNull(video.getEditInfo());
        assertEquals(2, video.getItemType());
        assertEquals(draftId, video.getEditInfo().getId());

        host.type("input_content", "Coast ride");
        host.tap("send_btn_dynamic");
        if (host.find("Publish now") != null) {
            host.tap("Publish now");
        }
        host.settle(300);
        Intent started;
        int startId = 1;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (UploadService.class.getName().equals(started.getComponent().getClassName())) {
                upload.withIntent(started).startCommand(0, startId++);
            }
        }
        host.settle(3000);
        // the composer handed the task on and closed; the export is refused, nothing is published
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
        assertTrue(CommunityArea.works(cloud).isEmpty());
        assertEquals(View.VISIBLE, host.find("cl_upload_bar").getVisibility());
        assertEquals("Uploading 0%", ((TextView) host.find("tv_state")).getText().toString());
        assertNull(host.find("iv_retry"));

        // Behind the licence check of SdkEntry.onExportDraft (AlvaZa.checkAppKey refuses it): what
        // onExportDraft runs after its check, the editor's own export of the stored draft, whose
        // end is handed to the upload service as the service's export listener takes it
        // (exportVideoFile's onExportEnd: the exported file's path, export complete).
        UploadService.UploadBinder binder = (UploadService.UploadBinder) upload.get().onBind(new Intent());
        final UploadTask[] current = new UploadTask[1];
        binder.addListener(new UploadListener() {
            @Override public void onTaskStart(UploadTask task) { current[0] = task; }
            @Override public void onTaskError(UploadTask task) { }
            @Override public void onAllTasksFinished() { }
            @Override public void onProgress(float progress) { }
        });
        UploadTask.MediaFile file = current[0].getFiles().get(0);
        final int[] ended = {Integer.MIN_VALUE};
        String exported = new ExportHandler().exportShortVideo(composer.getApplicationContext(),
                SdkEntry.getDraftById(composer, draftId), new ExportListener() {
                    @Override public void onExportStart() { }
                    @Override public boolean onExporting(int progress, int max) { return true; }
                    @Override public void onExportEnd(int result, int extra, String info) { ended[0] = result; }
                }, false);
        host.settle(3000);
        assertEquals(BaseVirtual.RESULT_SUCCESS, ended[0]);
        Method path = UploadService.class.getDeclaredMethod("getPathFromContentUri", Uri.class);
        path.setAccessible(true);
        file.setFilePath((String) path.invoke(upload.get(), Uri.parse(exported)));
        file.setExportComplete(true);
        // the service goes on from the exported file: compress, S3 upload, language detect, publish
        binder.startTask();
        host.settle(6000);

        assertEquals(1, CommunityArea.works(cloud).size());
        JsonObject post = CommunityArea.works(cloud).get(0);
        assertEquals("Coast ride", post.get("content").getAsString());
        assertEquals("en", post.get("contentLang").getAsString());
        // the video and its thumbnail in the S3 replacement
        assertEquals(2, filesUnder(bucket));
        assertNull(host.find("cl_upload_bar"));
        assertNotNull(host.find("Coast ride"));
    }

    /**
     * The editor's draft in the drafts list: the composer keeping the edited video is left through
     * its save-draft prompt, which records the editor's draft id for the user; the Mine tab's Drafts
     * lists the editor's draft (SdkEntry.getDraftList filtered by those ids) and deletes it.
     */
    @Test
    public void editorDraftKeptByTheComposerIsListedAndDeleted() throws Exception {
        Host host = new Host();
        startAndBind(host);
        // the newcomer task's quit dialog was shown before (DraftsTest covers it)
        AppConfigKeeper.instance.putBoolean("USER_FIRST_QUIT_CREATE_DYNAMIC", false);
        Activity composer = composerWithEditedVideo(host);
        int draftId = SdkEntry.getDraftList(composer).get(0).getId();
        composer.onBackPressed();
        host.settle(500);
        host.tap("Save");
        host.settle(800);
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());

        host.tap("fl_prefile");
        host.settle(1000);
        host.tap("Drafts");
        host.settle(1500);
        assertEquals("com.altavan.community.ui.draft.DynamicDraftActivity", host.top().getClass().getName());
        DynamicDraftAdapter drafts = (DynamicDraftAdapter) ((RecyclerView) host.find("recyclerView")).getAdapter();
        assertEquals(1, drafts.getData().size());
        Draft listed = drafts.getData().get(0);
        assertNull(listed.getDynamicDraft());
        assertEquals(draftId, listed.getEditVideoDraft().getId());

        // the editor's store may hold drafts the list hides (not recorded for this user)
        int kept = SdkEntry.getDraftList(host.top()).size();

        host.tap("send_btn");
        host.tap("tvCheck");
        host.tap("btn_delete");
        host.settle(1000);
        assertNull(SdkEntry.getDraftById(host.top(), draftId));
        assertEquals(kept - 1, SdkEntry.getDraftList(host.top()).size());
        assertTrue(drafts.getData().isEmpty());
        assertNotNull(host.find("Nothing here yet"));
    }

    /** Signed in, the editor's resources and one video on the phone, the upload service bound. */
    private ServiceController<UploadService> startAndBind(Host host) throws Exception {
        // the editor's resource server and the phone's media store with one video
        res = EditorStart.signedIn();
        EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        JsonObject ann = AccountArea.addUser(cloud, "ann@example.com", "pw1", "Ann", "Lee");
        SPUtils.putString("SP_USER_TOKEN", AccountArea.issueToken(cloud, ann));
        AppConfigKeeper.instance.putString("user_id", ann.get("userId").getAsString());
        // Android binds the upload service the Find tab asks for: its own binder
        ServiceController<UploadService> upload = Robolectric.buildService(UploadService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class),
                upload.get().onBind(new Intent()));
        return upload;
    }

    /** From the start: Find, the composer, the album behind the licence check, the editor, back. */
    private Activity composerWithEditedVideo(Host host) {
        EditorStart.startApp(host);
        host.tap("fl_find");
        host.settle(2500);
        host.tap("iv_create_dynamic_post");
        host.settle(1500);
        Activity composer = host.top();
        assertEquals("com.altavan.community.ui.create.DynamicCreateActivity", composer.getClass().getName());
        // selectMediaNew ran at the composer's start: refused, the composer is still on top
        host.settle(500);
        assertEquals(composer, host.top());

        // behind the check: the album as selectMediaNew opens it
        composer.startActivityForResult(SelectMediaActivity.createEditIntent(composer, SelectMediaActivity.TYPE_VIDEO), SELECT_MEDIA);
        host.settle(1500);
        assertEquals("com.pelvovik.activity.SelectMediaActivity", host.top().getClass().getName());
        host.tap("ivPhotoListThumbnail");
        host.settle(2000);
        assertEquals("com.pelvovik.activity.EditActivity", host.top().getClass().getName());
        // The phone's back key: Android calls the editor's onBackPressed, which keeps the project as a
        // draft and hands its id back through the album to the composer ("edit_result_draft_id").
        host.top().onBackPressed();
        host.settle(3000);
        assertEquals(composer, host.top());
        return composer;
    }

    private static int filesUnder(File dir) {
        int n = 0;
        File[] list = dir.listFiles();
        if (list != null) {
            for (File f : list) {
                n += f.isDirectory() ? filesUnder(f) : 1;
            }
        }
        return n;
    }
}
