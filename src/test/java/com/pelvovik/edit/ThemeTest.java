package com.pelvovik.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.model.theme.ThemeData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import res.ResServer;
import start.Host;

/**
 * Themes: the editor's theme menu lists the resource server's themes (type templateapi_theme);
 * a picked theme is downloaded, read as a template (TemplateManager) and set on the project. The editor is
 * reached behind the editor SDK's licence check (SdkEntry.appKeyIsInvalid refuses the album's
 * entry from the start), with the album's Intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.pelvovik.edit.sandbox.theme", "com.alvaza"})
public class ThemeTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    /** The first list below the pager's own page list (depth 1): the shown page's list of themes. */
    private static RecyclerView list(View v, int depth) {
        if (depth == 0 && v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = list(g.getChildAt(i), Math.max(0, depth - 1));
                if (r != null) return r;
            }
        }
        return null;
    }

    @Test
    public void pickedThemeIsDownloadedAndSetOnTheProject() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);
        AbstractEditActivity editor = EditorStart.pickFirstVideo(host);

        host.tap("rb_theme");
        host.settle(2000);
        assertTrue(res.requests.toString(), res.requests.contains("POST /type templateapi_theme/null"));
        assertNull(AbstractEditActivity.getEditDataHandler(editor).getThemeData());

        // The first sort's page: "none", then the server's themes; the user taps the first theme.
        RecyclerView page = list(((ViewGroup) host.find("viewPager")).getChildAt(0), 1);
        page.getChildAt(1).performClick();
        host.settle(3000);

        assertTrue(res.requests.toString(), res.requests.contains("GET /files/templateapi_theme-templateapi_theme-1-1.zip null/null"));
        ThemeData theme = AbstractEditActivity.getEditDataHandler(editor).getThemeData();
        assertNotNull(theme);
        assertEquals("templateapi_theme 1", theme.getCategoryApi().getName());
    }
}
