package com.altavan.community.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altavan.commlib.keeper.AppConfigKeeper;
import com.altavan.community.bean.LocalMediaEx;
import com.altavan.community.ui.adapter.DynamicCreateImageAdapter;
import com.altavan.community.upload.UploadService;
import com.altavan.sportdv.utils.SPUtils;
import com.google.gson.JsonObject;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.api.SdkEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import cloud.AccountArea;
import cloud.CloudServer;
import cloud.CommunityArea;
import com.pelvovik.edit.EditorStart;
import enginestub.ShadowEngineMediaInfo;
import enginestub.ShadowM;
import res.ResServer;
import start.Host;

/**
 * A video post from the Find tab. The composer's media tile goes through the editor SDK's album
 * (SdkEntry.selectMediaNew), whose licence check (AlvaZa.checkAppKey) refuses. Behind it, the
 * composer starts the album as selectMediaNew does once the key passes
 * (SelectMediaActivity.createEditIntent, videos, request code 111): a video of the phone's media
 * store is picked, opens in the editor, and leaving the editor keeps it as a draft; the draft's id
 * comes back to the composer ("edit_result_draft_id"), which shows it as the post's video. Publishing
 * hands the task to the upload service, whose first step exports the draft through
 * SdkEntry.onExportDraft: the same licence check refuses there, so the upload stays at its start
 * and nothing is published.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.altavan.community.jobs.videosandbox", "com.alvaza"},
        shadows = {ShadowM.class, ShadowEngineMediaInfo.class})
public class VideoPostTest {
    /** SdkEntry.selectMediaNew's request code in the composer (requestSelectMedia). */
    private static final int SELECT_MEDIA = 111;

    private CloudServer cloud;
    private translate.TranslateServer translator;
    private ResServer res;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start(0);
        System.setProperty("cloud.base.url", cloud.baseUrl());
        translator = new translate.TranslateServer();
        System.setProperty("translate.base.url", translator.baseUrl());
    }

    @After
    public void tearDown() {
        res.stop();
        cloud.stop();
        translator.close();
    }

    @Test
    public void pickedVideoBecomesADraftWhoseExportIsRefused() throws Exception {
        Host host = new Host();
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
        // Leaving the editor keeps the project as a draft. (The editor's own back handling, which
        // hands the draft id back, stops on EditExportHandler.onBackPressed: the editor's layout
        // has no rl_setting. The host's back key leaves through the activity's default back.)
        host.back();
        host.settle(3000);
        assertEquals(composer, host.top());
        int draftId = SdkEntry.getDraftList(composer).get(0).getId();
        // the album's result once the editor has saved: the draft id, as AbstractEditActivity$2.onEnd
        // builds it
        Intent album = SelectMediaActivity.createEditIntent(composer, SelectMediaActivity.TYPE_VIDEO);
        composer.startActivityForResult(album, SELECT_MEDIA);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        shadowOf(composer).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("edit_result_draft_id", draftId));
        host.settle(500);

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
    }
}
