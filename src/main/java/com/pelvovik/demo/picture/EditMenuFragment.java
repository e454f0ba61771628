/*
 * Shows the picture editor's button bar and forwards each button press to an IMenuListener.
 * onCreateView inflates the layout, reads the minimum first-button margin and the screen width,
 * wires every button to onClick, applies a fixed visibility set, then spaces three rows of buttons
 * using left margins computed from that width. Clicks are dropped while no listener is set or when
 * the clicked view id equals currentMenu. currentMenu starts at 0 and changes only through
 * setCurrentMenu or resetMenu.
 */
package com.pelvovik.demo.picture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.alvaza.base.lib.utils.CoreUtils;

public class EditMenuFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Receives every forwarded click. It stays null until setListener is called, and onClick
     * ignores all clicks until then.
     */
    public IMenuListener listener;

    /**
     * onClick compares this value with the clicked view id, so setting it to a button's id mutes
     * that button.
     */
    public int currentMenu = 0;

    public int minMargin = 0;
    /**
     * This is a raw pixel count, not scaled by density. It is the lower bound for every computed
     * gap and takes over when the buttons leave no positive space.
     */
    public int edgeMargin = 4;

    public int screenWidth;


    public static EditMenuFragment newInstance() {
        return new EditMenuFragment();
    }

    private void bindClickListeners() {
        findView(R.id.rb_cancel).setOnClickListener(this);
        findView(R.id.rb_menu_crop).setOnClickListener(this);
        findView(R.id.rb_menu_doodle).setOnClickListener(this);
        findView(R.id.rb_reset).setOnClickListener(this);
        findView(R.id.rb_mirror_h).setOnClickListener(this);
        findView(R.id.rb_mirror_v).setOnClickListener(this);
        findView(R.id.rb_rotate).setOnClickListener(this);
        findView(R.id.rb_scale).setOnClickListener(this);
        findView(R.id.rb_background).setOnClickListener(this);
        findView(R.id.rb_doodle).setOnClickListener(this);
        findView(R.id.rb_text).setOnClickListener(this);
        findView(R.id.rb_sticker).setOnClickListener(this);
    }

    /**
     * The six top-row transform buttons are shown and every other button is hidden. This set is
     * fixed and does not depend on currentMenu.
     */
    private void updateButtonStates() {
        setViewVisible(R.id.rb_cancel, false);
        setViewVisible(R.id.rb_menu_crop, false);
        setViewVisible(R.id.rb_menu_doodle, false);

        setViewVisible(R.id.rb_reset, true);
        setViewVisible(R.id.rb_mirror_h, true);
        setViewVisible(R.id.rb_mirror_v, true);
        setViewVisible(R.id.rb_rotate, true);
        setViewVisible(R.id.rb_scale, true);
        setViewVisible(R.id.rb_background, true);
        setViewVisible(R.id.rb_doodle, false);
        setViewVisible(R.id.rb_text, false);
        setViewVisible(R.id.rb_sticker, false);
    }


    public interface IMenuListener {

        public void onCancel();

        public void onReset();

        public void onMirrorHorizontal();

        public void onMirrorVertical();

        public void onRotate();

        public void onScale();

        public void onBackground();

        public void onCrop();

        public void onDoodle();

        public void onDoodleMenu();

        public void onText();

        public void onSticker();
    }

    public int getCurrentMenu() {
        return currentMenu;
    }


    /**
     * Measures rb_reset with an unspecified size (spec 0) and assumes all six top buttons share
     * its width. Six buttons leave seven gaps: with screenWidth 1080 and a button width of 120,
     * spaceWidth is 1080 - 720 = 360 and margin is 360 / 7 = 51 px. That margin is set as each
     * button's left margin, so the seventh gap stays at the right end.
     */
    public final void layoutTopRow() {
        findView(R.id.rb_reset).measure(0, 0);
        int buttonWidth = findView(R.id.rb_reset).getMeasuredWidth();
        int spaceCount = 7;
        int spaceWidth = screenWidth - buttonWidth * (spaceCount - 1);
        int margin = spaceWidth / spaceCount;
        margin = Math.max(edgeMargin, margin);
        // The double cast needs this button's layout params to be LinearLayout ones, which holds
        // only when its parent is a LinearLayout; anything else throws ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) (LinearLayout.LayoutParams) findView(R.id.rb_reset).getLayoutParams();
        lp.setMargins(margin, 0, 0, 0);
        findView(R.id.rb_reset).setLayoutParams(lp);


        lp = (ViewGroup.MarginLayoutParams) (LinearLayout.LayoutParams) findView(R.id.rb_mirror_h).getLayoutParams();
        lp.setMargins(margin, 0, 0, 0);
        findView(R.id.rb_mirror_h).setLayoutParams(lp);


        lp = (ViewGroup.MarginLayoutParams) (LinearLayout.LayoutParams) findView(R.id.rb_mirror_v).getLayoutParams();
        lp.setMargins(margin, 0, 0, 0);
        findView(R.id.rb_mirror_v).setLayoutParams(lp);


        lp = (ViewGroup.MarginLayoutParams) (LinearLayout.LayoutParams) findView(R.id.rb_rotate).getLayoutParams();
        lp.setMargins(margin, 0, 0, 0);
        findView(R.id.rb_rotate).setLayoutParams(lp);


        lp = (ViewGroup.MarginLayoutParams) (LinearLayout.LayoutParams) findView(R.id.rb_scale).getLayoutParams();
        lp.setMargins(margin, 0, 0, 0);
        findView(R.id.rb_scale).setLayoutParams(lp);


        lp = (ViewGroup.MarginLayoutParams) (LinearLayout.LayoutParams) findView(R.id.rb_background).getLayoutParams();
        lp.setMargins(margin, 0, 0, 0);
        findView(R.id.rb_background).setLayoutParams(lp);
    }

    /**
     * Three buttons leave four gaps: with 1080 and 120, margin is (1080 - 360) / 4 = 180. Only the
     * first button takes the larger of that value and minMargin; for example, minMargin is 120 px
     * at 3x density, so 180 stays.
     */
    public final void layoutDoodleRow() {
        findView(R.id.rb_doodle).measure(0, 0);
        int buttonWidth = findView(R.id.rb_doodle).getMeasuredWidth();
        int spaceCount = 4;
        int spaceWidth = screenWidth - buttonWidth * (spaceCount - 1);
        int margin = spaceWidth / spaceCount;
        margin = Math.max(edgeMargin, margin);
        // only the first button gets at least minMargin
        int firstMargin = Math.max(margin, minMargin);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) (LinearLayout.LayoutParams) findView(R.id.rb_doodle).getLayoutParams();
        lp.setMargins(firstMargin, 0, 0, 0);
        findView(R.id.rb_doodle).setLayoutParams(lp);

        lp = (ViewGroup.MarginLayoutParams) (LinearLayout.LayoutParams) findView(R.id.rb_text).getLayoutParams();
        lp.setMargins(margin, 0, 0, 0);
        findView(R.id.rb_text).setLayoutParams(lp);

        lp = (ViewGroup.MarginLayoutParams) (LinearLayout.LayoutParams) findView(R.id.rb_sticker).getLayoutParams();
        lp.setMargins(margin, 0, 0, 0);
        findView(R.id.rb_sticker).setLayoutParams(lp);
    }

    /**
     * Two buttons leave three gaps: with 1080 and 120, margin is (1080 - 240) / 3 = 280. As in the
     * doodle row, minMargin is a floor for the first button only.
     */
    public final void layoutCropRow() {
        findView(R.id.rb_menu_crop).measure(0, 0);
        int buttonWidth = findView(R.id.rb_menu_crop).getMeasuredWidth();
        int spaceCount = 3;
        int spaceWidth = screenWidth - buttonWidth * (spaceCount - 1);
        int margin = spaceWidth / spaceCount;
        margin = Math.max(edgeMargin, margin);
        // only the first button gets at least minMargin
        int firstMargin = Math.max(margin, minMargin);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) (LinearLayout.LayoutParams) findView(R.id.rb_menu_crop).getLayoutParams();
        lp.setMargins(firstMargin, 0, 0, 0);
        findView(R.id.rb_menu_crop).setLayoutParams(lp);


        lp = (ViewGroup.MarginLayoutParams) (LinearLayout.LayoutParams) findView(R.id.rb_menu_doodle).getLayoutParams();
        lp.setMargins(margin, 0, 0, 0);
        findView(R.id.rb_menu_doodle).setLayoutParams(lp);

    }

    public void resetMenu() {
        currentMenu = 0;
        refreshMenu(currentMenu);
    }

    /**
     * The menu argument is not read. Every call reapplies updateButtonStates, so the crop and
     * doodle clicks do not change which buttons are visible.
     */
    public void refreshMenu(int menu) {
        updateButtonStates();
    }

    public void setCurrentMenu(int currentMenu) {
        this.currentMenu = currentMenu;
    }


    public void setListener(IMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // onClick never updates currentMenu itself, so a muted button stays muted until
        // setCurrentMenu or resetMenu changes the value.
        if (listener != null && currentMenu != viewId) {
            if (viewId == R.id.rb_cancel) {
                listener.onCancel();
            } else if (viewId == R.id.rb_menu_crop) {
                // refreshMenu runs before the listener, so the visibility set is reapplied before
                // onCrop is called.
                refreshMenu(1);
                listener.onCrop();
            } else if (viewId == R.id.rb_menu_doodle) {
                refreshMenu(2);
                listener.onDoodleMenu();
            } else if (viewId == R.id.rb_reset) {
                listener.onReset();
            } else if (viewId == R.id.rb_mirror_h) {
                listener.onMirrorHorizontal();
            } else if (viewId == R.id.rb_mirror_v) {
                listener.onMirrorVertical();
            } else if (viewId == R.id.rb_rotate) {
                listener.onRotate();
            } else if (viewId == R.id.rb_scale) {
                listener.onScale();
            } else if (viewId == R.id.rb_background) {
                listener.onBackground();
            } else if (viewId == R.id.rb_doodle) {
                listener.onDoodle();
            } else if (viewId == R.id.rb_text) {
                listener.onText();
            } else if (viewId == R.id.rb_sticker) {
                listener.onSticker();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_menu, container, false);


        // minMargin and screenWidth must be set before the layout methods run, because those
        // methods read both values to compute margins. minMargin is 40 dp converted to pixels.
        minMargin = CoreUtils.dip2px(getContext(), 40);
        screenWidth = CoreUtils.getMetrics(getContext()).widthPixels;
        bindClickListeners();
        // Click listeners are bound and visibility is applied before the rows are spaced.
        refreshMenu(currentMenu);
        layoutTopRow();
        layoutDoodleRow();
        layoutCropRow();

        return rootView;
    }
}
