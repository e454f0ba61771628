package com.dalrivio.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import java.util.ArrayList;
import org.robolectric.shadows.ShadowDialog;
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
 * With the resource server down, as LiteAETest opens the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.dalrivio.lite.sandbox.aeoffline")
public class LiteAEOfflineTest {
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
    public void aeListWithTheResourceServerDownSaysTheLoadFailedAndCloses() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        startApp(host);
        res.stop();
        host.startActivity(new Intent(host.application(), AEListActivity.class).putExtra("ae_mode", 1));
        host.settle(1500);

        // The sorts' request fails: the list says so and closes, back on the main screen.
        Dialog message = ShadowDialog.getLatestDialog();
        assertNotNull(message);
        assertTrue(texts(message.getWindow().getDecorView()).contains(
                host.application().getString(com.dalrivio.publik.R.string.load_http_failed)));
        assertEquals("com.altavan.sportdv.ui.MainActivity", host.top().getClass().getName());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
