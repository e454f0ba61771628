package com.pelvovik.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.draft.DraftFragment;
import com.pelvovik.edit.EditorStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import res.ResServer;
import start.Host;

/**
 * The demo drafts list (DraftFragment; nothing in the app hosts it, so the test adds it to the
 * screen the app shows): leaving the editor saves a draft, the list shows it, and a tap on it
 * opens the draft in the editor through SdkEntry.onEditDraft, which the SDK's licence check
 * (appKeyIsInvalid) refuses: the list shows its "Error" and no editor opens. Its menu deletes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.demo.draft.sandbox", "com.alvaza"})
public class DemoDraftTest {
    private ResServer res;
    private Host host;
    private int drafts;

    @After
    public void tearDown() {
        res.stop();
    }

    @Test
    public void theSavedDraftIsListedAndItsOpeningIsRefusedByTheLicenceCheck() throws Exception {
        RecyclerView list = openDraftList();
        assertEquals(drafts, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.settle(800);

        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertFalse(String.valueOf(host.top()), host.top() instanceof AbstractEditActivity);
    }

    @Test
    public void aDraftDeletedFromItsMenuLeavesTheList() throws Exception {
        RecyclerView list = openDraftList();

        host.tap("ivMore");
        host.tap(host.application().getString(R.string.edit_menu_delete));
        host.tap(host.application().getString(R.string.del));

        assertEquals(host.application().getString(R.string.vemultitrack_delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(drafts - 1, SdkEntry.getDraftList(host.application()).size());
        for (int i = 0; i < 10 && list.getAdapter().getItemCount() == drafts; i++) {
            host.settle(300);
        }
        assertEquals(drafts - 1, list.getAdapter().getItemCount());
    }

    /** Leaves the editor on a picked clip (a draft saved), then shows the drafts list on the app's screen. */
    private RecyclerView openDraftList() throws Exception {
        host = new Host();
        res = EditorStart.signedIn();
        EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        // the SDK's draft store outlives a test of this sandbox: the draft is one more
        int before = SdkEntry.getDraftList(host.application()).size();
        EditorStart.pickFirstVideo(host);
        host.back();
        host.settle(3000);
        drafts = SdkEntry.getDraftList(host.application()).size();
        assertEquals(before + 1, drafts);

        FragmentActivity screen = (FragmentActivity) host.top();
        screen.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new DraftFragment()).commitNow();
        RecyclerView list = (RecyclerView) host.await("recyclerView");
        for (int i = 0; i < 10 && list.getAdapter().getItemCount() == 0; i++) {
            host.settle(300);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        return list;
    }
}
