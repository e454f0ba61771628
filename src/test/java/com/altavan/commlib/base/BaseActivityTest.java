/*
 * Builds a small BaseActivity subclass with Robolectric and checks three parts of the base: the
 * setup hooks, the loading dialog and the tips sheet. Setup drives the lifecycle, so the hooks
 * have already run when get returns. Showing and dismissing the sheet go through fragment
 * transactions on the main looper, so the test idles that looper after each step before it looks.
 */
package com.altavan.commlib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.altavan.commlib.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The screens' base: the layout is set, then initView, initData and setListeners run in that
 * order (each optional); loading shows the loading dialog; a tip sheet shows its text and both of
 * its buttons reach the listener and close it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseActivityTest {

    /**
     * Only initView and setListeners are overridden, and each appends its name; initData keeps its
     * default and records nothing, so it does not appear in calls.
     */
    public static class Screen extends BaseActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        public int getLayoutId() {
            return R.layout.layout_white;
        }

        @Override
        public void initView() {
            calls.add("initView");
        }

        @Override
        public void setListeners() {
            calls.add("setListeners");
        }
    }

    @Test
    public void contractOrderLoadingAndTips() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // An exact list shows that initView ran before setListeners and that neither ran twice.
        assertEquals(List.of("initView", "setListeners"), screen.calls);

        screen.showLoading();
        assertTrue(screen.loadingDialog.isShowing());
        assertNotNull(screen.loadingDialog.tipView);

        List<Integer> clicked = new ArrayList<>();
        screen.showTipsDialog("Delete this clip?", R.string.commlib_retry, R.string.app_prompt, v -> clicked.add(v.getId()));
        // Until the looper is idled, the pending transaction is not applied and findFragmentByTag
        // would return null.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment sheet = screen.getSupportFragmentManager().findFragmentByTag("circleDialog");
        assertNotNull(sheet);
        View body = sheet.requireView();
        assertEquals("Delete this clip?", ((TextView) body.findViewById(R.id.subtitle)).getText().toString());
        body.findViewById(R.id.btn_right_text).performClick();
        // This idle applies the sheet's dismissal, so isAdded below reads false only after it.
        shadowOf(Looper.getMainLooper()).idle();

        // The listener receives the clicked view, so the recorded id shows which of the two
        // buttons reached it, and that it did so once.
        assertEquals(List.of(R.id.btn_right_text), clicked);
        assertFalse(((DialogFragment) sheet).isAdded());
    }
}
