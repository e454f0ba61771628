/*
 * Fragment variant that inflates a text menu from a ViewStub and shows or hides it, together with
 * a divider line, according to hideTextMenu. initLayout must run before findMenuView, which
 * searches only inside the inflated menu. onHiddenChanged reapplies the visibility each time the
 * fragment is shown again.
 */
package com.pelvovik.fragment.subtitle.pag;

import android.view.View;
import android.view.ViewStub;

import com.pelvovik.R;

public class SubtitleNewFragmentPag extends TextBaseFragmentPag {

    public View lineView;
    public ViewStub textMenuStub;
    public View textMenuView;
    /** Hides the text menu and its divider line (see updateViewVisibility). */
    public boolean hideTextMenu;

    public static SubtitleNewFragmentPag newInstance() {
        return new SubtitleNewFragmentPag();
    }

    @Override
    public int getCaptionIndex() {
        return 30031;
    }

    @Override
    public void initLayout() {
        lineView = findView(R.id.lineView);
        textMenuStub = (ViewStub) findView(R.id.vsTextMenu);
        // Inflating removes the stub from the hierarchy. On later calls the existing menu is made
        // visible, and updateViewVisibility then applies hideTextMenu.
        if (textMenuView == null || textMenuStub != null) {
            textMenuView = textMenuStub.inflate();
        } else {
            textMenuView.setVisibility(View.VISIBLE);
        }
        updateViewVisibility();
    }

    @Override
    public View findMenuView(int viewRes) {
        return textMenuView.findViewById(viewRes);
    }

    public final void updateViewVisibility() {
        if (textMenuView != null) {
            textMenuView.setVisibility(hideTextMenu ? View.GONE : View.VISIBLE);
        }
        if (lineView != null) {
            lineView.setVisibility(hideTextMenu ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void refreshStyleUi(boolean force) {
        // Only a forced refresh rebuilds the preview; a call that is not forced does nothing.
        if (force) {
            applyPreview();
        }
    }

    @Override
    public void updateStyleInfo() {
        // Skipped while styleFragment is null.
        if (styleFragment != null) {
            styleFragment.setCaption(captionInfo);
        }
    }

    @Override
    public boolean isSameFillColor(int color) {
        return false;
    }

    @Override
    public void applyColorFromPicker(boolean fillColor, int color) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateViewVisibility();
        }
    }
}
