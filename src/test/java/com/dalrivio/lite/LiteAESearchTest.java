package com.dalrivio.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.callback.IExportCallBack;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.lite.demo.ae.AEDetailActivity;
import com.dalrivio.lite.demo.ae.AEListActivity;
import com.dalrivio.lite.fragment.AEPageFragment;
import com.pelvovik.edit.EditorStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import res.ResServer;
import start.Host;

/**
 * The lite SDK's AE template list (com.dalrivio.lite.demo.ae.AEListActivity), after the program's
 * start, started as Android starts it (nothing in the build opens it), behind the SDK's key check
 * (AlvaZa.checkAppKey through BaseSdkEntry.appKeyIsInvalid, which still refuses) as in
 * LiteToolsTest; the sorts and templates come from the resource stand-in. Its own sandbox, as
 * the SDK keeps the resource server's URL in statics.
 * Its search, as LiteAETest opens the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.dalrivio.lite.sandbox.aesearch")
public class LiteAESearchTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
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
    public void aeSearchListsTheMatchingTemplatesAndBackClosesIt() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        startApp(host);
        AEListActivity list = openList(host);
        host.settle(1500);
        assertNotNull(host.await("videoae 2"));

        // A search typed and sent from the keyboard: the search layout replaces the sorts and
        // lists the templates of all sorts whose name holds the text.
        EditText search = (EditText) host.find("etSearch");
        search.setText("videoae 3");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle(1500);
        assertEquals(View.GONE, list.mainLayout.getVisibility());
        assertEquals(View.VISIBLE, list.searchLayout.getVisibility());
        List<AETemplateInfo> found = templates(host, (AEPageFragment)
                list.getSupportFragmentManager().findFragmentById(R.id.searchDataLayout));
        assertEquals(2, found.size());
        assertEquals("videoae 3", found.get(0).getName());

        // Back closes the search and shows the sorts again; a second back leaves the list.
        host.back();
        assertEquals(View.VISIBLE, list.mainLayout.getVisibility());
        assertEquals(View.GONE, list.searchLayout.getVisibility());
        assertEquals("", search.getText().toString());
        host.back();
        assertTrue(list.isFinishing());
    }
}
