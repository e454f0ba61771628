package com.dalrivio.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.callback.IExportCallBack;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.lite.adapter.BasePageAdapter;
import com.dalrivio.lite.demo.ae.AEDetailActivity;
import com.dalrivio.lite.demo.ae.AEListActivity;
import com.dalrivio.lite.demo.helper.PageDataHandler;
import com.dalrivio.lite.fragment.AEPageFragment;
import com.pelvovik.edit.EditorStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import res.ResServer;
import start.Host;

/**
 * The lite SDK's AE template list (com.dalrivio.lite.demo.ae.AEListActivity), after the program's
 * start, started as Android starts it (nothing in the build opens it), behind the SDK's key check
 * (AlvaZa.checkAppKey through BaseSdkEntry.appKeyIsInvalid, which still refuses) as in
 * LiteToolsTest; the sorts and templates come from the resource stand-in. Its own sandbox, as
 * the SDK keeps the resource server's URL in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.dalrivio.lite.sandbox.ae")
public class LiteAETest {
    private ResServer res;

    @After
    public void tearDown() {
        // The paging case starts no server.
        if (res != null) {
            res.stop();
        }
    }

    private static void startApp(Host host) {
        EditorStart.startApp(host);
        BaseSdkEntry.initialize(host.application(), "YOUR_APP_KEY", "YOUR_APP_SECRET", (IExportCallBack) null);
        assertTrue(BaseSdkEntry.appKeyIsInvalid(host.application()));
    }

    private static AEListActivity openList(Host host) {
        return (AEListActivity) host.startActivity(new Intent(host.application(), AEListActivity.class)
                .putExtra("ae_mode", 1));
    }

    /** The templates a page lists, waiting up to 3 s for its answer as a user waits for it. */
    private static List<AETemplateInfo> templates(Host host, AEPageFragment page) {
        for (int i = 0; i < 10 && (page.adapter == null || page.adapter.getList().isEmpty()); i++) {
            host.settle(300);
        }
        return page.adapter.getList();
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgainOnTheNextScrollToTheEnd() {
        List<Integer> asked = new ArrayList<>();
        PageDataHandler pages = new PageDataHandler(new BasePageAdapter<String>() {
            @Override
            public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return onCreateFootHolder(parent);
            }

            @Override
            public void onBindViewHolder(ItemHolder holder, int position) {
            }
        }, asked::add);
        RecyclerView.OnScrollListener[] scroll = new RecyclerView.OnScrollListener[1];
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication()) {
            @Override
            public void addOnScrollListener(OnScrollListener listener) {
                scroll[0] = listener;
            }
        };
        pages.addToRecyclerView(list);

        // Page 1 of 3 shown; the list stops at its end: page 2 is asked for, and it fails.
        pages.setPages(1, 3);
        scroll[0].onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        pages.resetLoading();
        // The list stops at its end again: page 2 is asked for again, not page 3.
        scroll[0].onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(Arrays.asList(2, 2), asked);
    }

    @Test
    public void aeListShowsTheServersSortsAndOpensATappedTemplate() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        startApp(host);
        AEListActivity list = openList(host);
        host.settle(1500);

        // The video AE sorts of the server in the strip, one page of templates each; the first
        // sort's first page (two of its three templates) shown.
        assertNotNull(host.await("videoae 2"));
        assertEquals(2, list.sortAdapter.getItemCount());
        assertEquals("videoae-1", list.sortAdapter.getItem(0).getId());
        List<AETemplateInfo> first = templates(host, (AEPageFragment) list.pageAdapter.fragments.get(0));
        assertEquals(2, first.size());
        assertEquals("videoae-1", first.get(0).getGroupId());
        assertTrue(first.get(0).getUrl().endsWith("/files/videoae-videoae-1-1.zip"));

        // The second sort tapped in the strip: its page, with that sort's templates.
        RecyclerView strip = (RecyclerView) host.find("rv_sort");
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        host.settle(1500);
        assertEquals(1, list.viewPager.getCurrentItem());
        assertTrue(res.requests.contains("POST /data videoae/videoae-2"));

        // A template tapped: its detail opens for a result with the page's templates and the
        // tapped one's place; it shows the template's name.
        AEPageFragment secondPage = (AEPageFragment) list.pageAdapter.fragments.get(1);
        List<AETemplateInfo> second = templates(host, secondPage);
        RecyclerView page = secondPage.recyclerView;
        assertEquals("videoae-2", second.get(1).getGroupId());
        page.findViewHolderForAdapterPosition(1).itemView.performClick();
        host.settle(500);
        Activity shown = host.top();
        assertEquals(AEDetailActivity.class, shown.getClass());
        assertEquals(1, shown.getIntent().getIntExtra(AEDetailActivity.EXTRA_POSITION, -1));
        assertEquals("videoae-2", shown.getIntent().getStringExtra(AEDetailActivity.EXTRA_SORT_ID));
        assertEquals(second.get(1).getName(), ((TextView) shown.findViewById(R.id.tvTitle)).getText().toString());
    }
}
