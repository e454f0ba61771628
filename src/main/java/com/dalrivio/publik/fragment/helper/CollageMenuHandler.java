/*
 * Wires the clip-editing menu buttons found under a root view to one click handler. The handler
 * records the tapped view id as the current selection and calls the matching BaseMenuListener
 * method. Edit, trim, rotate, both flips and replace clear the selection straight away, so they
 * act once. The other actions keep it until finishAction or clearSelection runs. A lock flag
 * disables five timing-related items (split, reverse, trim, volume, speed). measureItems works out
 * how many menu items fit across the screen width.
 */
package com.dalrivio.publik.fragment.helper;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.collage.BaseMenuListener;

public class CollageMenuHandler implements View.OnClickListener {
    public int margin;
    /**
     * Applied to the views by setLocked, and applied again on each refreshMenu.
     */
    public boolean locked = false;
    public BaseMenuListener listener;
    public int selectedId = -1;//菜单选中标识
    public int itemWidth = 0;//菜单宽度
    public ViewGroup menuGroup;

    public View rootView;
    public Context context;

    public CollageMenuHandler(Context context, View v) {
        this.context = context;
        rootView = v;

        // Runs in the constructor, so context must be non-null.
        margin = getResources().getDimensionPixelSize(R.dimen.menu_item_lr_margin);
        menuGroup = (ViewGroup) findView(R.id.mMenuGroup);
        // Called from the constructor and dereferences each lookup, so every listed id must exist
        // under v.
        bindClicks();
    }

    /**
     * Returns null when there is no root view or the id is not found under it.
     */
    public View findView(int id) {
        View v = null;
        if (rootView != null) {
            v = rootView.findViewById(id);
        }
        return v;
    }

    public final void finishAction() {
        clearSelection();
    }

    public final void measureItems() {

        // measure(0, 0) passes an UNSPECIFIED spec, so each view reports its natural width no
        // matter how it is laid out.
        findView(R.id.preview_replace).measure(0, 0);
        // The item width is measured once and then cached, on the assumption that all items share
        // the width of preview_replace.
        if (0 == itemWidth) {
            itemWidth = findView(R.id.preview_replace).getMeasuredWidth();
        }
        int width = CoreUtils.getMetrics().widthPixels;
        int sChildCount = menuGroup.getChildCount();

        View btnAddItem = findView(R.id.btn_add_item);
        btnAddItem.measure(0, 0);
        int addWidth = btnAddItem.getMeasuredWidth();

        findView(R.id.backView).measure(0, 0);
        int backSize = findView(R.id.backView).getMeasuredWidth();

        findView(R.id.preview_mixed_mode).measure(0, 0);
        int mixedModeSize = findView(R.id.preview_mixed_mode).getMeasuredWidth();


        // number of menu items that fit into the remaining width
        int remainWidth = width - (addWidth + margin * 2 + CoreUtils.dpToPixel(3.0F)) - backSize;
        remainWidth -= (margin * 2 + mixedModeSize);
        int remainWCount = remainWidth / (itemWidth + margin * 2);
    }

    public int getSelectedId() {
        return selectedId;
    }

    public final Resources getResources() {
        return this.context.getResources();
    }

    public final void bindClicks() {
        findView(R.id.preview_split).setOnClickListener(this);
        findView(R.id.preview_copy).setOnClickListener(this);
        findView(R.id.preview_toning).setOnClickListener(this);
        findView(R.id.preview_filter).setOnClickListener(this);
        findView(R.id.preview_effect).setOnClickListener(this);
        findView(R.id.preview_edit).setOnClickListener(this);
        findView(R.id.preview_speed).setOnClickListener(this);
        findView(R.id.preview_reverse).setOnClickListener(this);
        findView(R.id.preview_trim).setOnClickListener(this);
        findView(R.id.preview_volume).setOnClickListener(this);
        findView(R.id.preview_rotate).setOnClickListener(this);
        findView(R.id.preview_flip_vertical).setOnClickListener(this);
        findView(R.id.preview_flip_horizontal).setOnClickListener(this);
        findView(R.id.preview_alpha).setOnClickListener(this);
        findView(R.id.preview_replace).setOnClickListener(this);
        findView(R.id.preview_anim).setOnClickListener(this);
        findView(R.id.preview_beauty).setOnClickListener(this);
        findView(R.id.preview_mixed_mode).setOnClickListener(this);
        findView(R.id.preview_cutout).setOnClickListener(this);
        findView(R.id.mask).setOnClickListener(this);

    }

    /**
     * Reports only whether something is selected: 1 for any recorded id, -1 when cleared.
     */
    public int getSelectionFlag() {

        return selectedId != -1 ? 1 : -1;
    }

    /**
     * Reapplies the lock state to the views before re-measuring. Unlike setLocked, it does not
     * check rootView.
     */
    public void refreshMenu() {

        if (locked) {
            disableEditItems();
        } else {
            enableEditItems();
        }

        measureItems();
    }

    public void clearSelection() {
        selectedId = -1;
    }

    public void setMenuListener(BaseMenuListener listener) {
        this.listener = listener;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        // Without a root view only the flag is stored, and refreshMenu applies it later.
        if (rootView != null) {
            if (locked) {
                disableEditItems();
            } else {
                enableEditItems();
            }
        }
    }

    public final void disableEditItems() {
        findView(R.id.preview_split).setEnabled(false);
        findView(R.id.preview_reverse).setEnabled(false);
        findView(R.id.preview_trim).setEnabled(false);
        findView(R.id.preview_volume).setEnabled(false);
        findView(R.id.preview_speed).setEnabled(false);

    }

    public final void enableEditItems() {
        findView(R.id.preview_split).setEnabled(true);
        findView(R.id.preview_reverse).setEnabled(true);
        findView(R.id.preview_trim).setEnabled(true);
        findView(R.id.preview_volume).setEnabled(true);
        findView(R.id.preview_speed).setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // With no listener the click is dropped and the selection is not recorded.
        if (listener == null)
            return;

        int vId = v.getId();
        // Stored before dispatch, so listener callbacks can read getSelectedId. For effect,
        // reverse and anim the id is still recorded, but no listener method runs.
        selectedId = vId;
        if (vId == R.id.preview_toning) {
            listener.onToning();
        } else if (vId == R.id.preview_filter) {
            listener.onFilter();
        } else if (vId == R.id.preview_effect) {

        } else if (vId == R.id.preview_edit) {
            listener.onEdit();
            finishAction();
        } else if (vId == R.id.preview_speed) {
            listener.onSpeed();
        } else if (vId == R.id.preview_reverse) {
        } else if (vId == R.id.preview_trim) {
            listener.onTrim();
            finishAction();
        } else if (vId == R.id.preview_volume) {
            listener.onVolume();
        } else if (vId == R.id.preview_rotate) {
            listener.onRotate();
            finishAction();
        } else if (vId == R.id.preview_flip_vertical) {
            listener.onFlipVertical();
            finishAction();
        } else if (vId == R.id.preview_flip_horizontal) {
            listener.onFlipHorizontal();
            finishAction();
        } else if (vId == R.id.preview_alpha) {
            listener.onAlpha();
        } else if (vId == R.id.preview_replace) {
            listener.onReplace();
            finishAction();
        } else if (vId == R.id.preview_anim) {

        } else if (vId == R.id.preview_beauty) {
            listener.onBeauty();
        } else if (vId == R.id.preview_mixed_mode) {
            listener.onMixedMode();
        } else if (vId == R.id.preview_cutout) {
            listener.onCutout();
        } else if (vId == R.id.mask) {
            listener.onMask();
        } else if (v.getId() == R.id.preview_split) {
            listener.onSplit();
        } else if (v.getId() == R.id.preview_copy) {
            listener.onCopy();
        }
    }
}
