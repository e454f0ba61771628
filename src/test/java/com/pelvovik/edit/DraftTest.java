/*
 * Checks that backing out of the editor after picking a video stores exactly one draft, that an
 * editor started on that draft's id restores the picked clip, and that the video preview opens
 * from that editor. EditorStart prepares the phone and the way to the editor, and Host drives and
 * settles each screen.
 */
package com.pelvovik.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.R;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.activity.VideoPreviewActivity;
import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import res.ResServer;
import start.Host;

/**
 * Leaving the editor saves the project as a draft (DraftManager), which the drafts list holds;
 * the editor opened on that draft (as SdkEntry.onEditDraft opens it) restores its clips, and its
 * video plays in the video preview (as SdkEntry.playVideo opens it, behind the SDK's licence check).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.edit.sandbox", "com.alvaza"})
public class DraftTest {
    // Set from EditorStart.signedIn at the start of the test and stopped in tearDown.
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    @Test
    public void leavingTheEditorSavesADraftThatReopensAndPlays() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        // Kept to compare with the restored clip's media path and to open the preview on.
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        EditorStart.pickFirstVideo(host);
        // Backing out of the editor is what saves the draft; the settle gives the save time before
        // the drafts list is read.
        host.back();
        host.settle(3000);

        List<IShortVideoInfo> drafts = SdkEntry.getDraftList(host.application());
        assertEquals(1, drafts.size());
        // Reopens the editor by the draft's id alone, with no media picked.
        Intent reopen = new Intent(host.application(), EditActivity.class)
                .putExtra("intent_extra_short_id", drafts.get(0).getId());
        AbstractEditActivity editor = (AbstractEditActivity) host.startActivity(reopen);
        host.settle(2000);
        List<?> scenes = AbstractEditActivity.getSceneList(editor);
        assertNotNull(scenes);
        assertEquals(1, scenes.size());
        // The restored scene's first media must point at the same file that addVideo wrote.
        assertEquals(path, ((MediaObject) ((Scene) scenes.get(0)).getAllMedia().get(0)).getMediaPath());

        // Opened from the reopened editor on that same file path.
        VideoPreviewActivity.startActivityForPreview(editor, path, true);
        host.settle(1000);
        assertEquals(VideoPreviewActivity.class, host.top().getClass());
        assertEquals(editor.getString(R.string.priview_title), ((TextView) host.find("tvTitle")).getText().toString());
    }
}
