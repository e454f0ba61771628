/*
 * Draws a line between the items of a linear RecyclerView list, using the theme's list divider
 * unless another drawable is set. getItemOffsets reserves the divider's intrinsic height below
 * each vertical item except the last, or its intrinsic width to the right of every horizontal
 * item. onDraw then paints the drawable inside that reserved space, choosing the direction set in
 * setOrientation. When no drawable is available, both the offsets and the drawing are skipped, so
 * the list lays out as if undecorated.
 */
package com.altavan.sportdv.widgets.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altavan.commlib.LogUtil;

public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Single theme attribute read in the constructor; index 0 of the styled attributes corresponds
     * to it.
     */
    public static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    /**
     * Stays null when the current theme defines no list divider and setDrawable has not been
     * called; onDraw and getItemOffsets both check for that.
     */
    public Drawable mDivider;

    public int mOrientation;

    /**
     * Reused for every child on every draw pass instead of allocating a Rect per item.
     */
    public final Rect mBounds = new Rect();

    public MyDividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    /**
     * Sets the orientation for this divider. This should be called if
     * {@link RecyclerView.LayoutManager} changes orientation.
     *
     * @param orientation {@link LinearLayoutManager#HORIZONTAL} or {@link LinearLayoutManager#VERTICAL}
     */
    public void setOrientation(int orientation) {
        // Any other value is rejected, so onDraw's else branch can treat everything that is not
        // vertical as horizontal.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        mOrientation = orientation;
    }

    /**
     * Sets the {@link Drawable} for this divider.
     *
     * @param drawable Drawable that should be used as a divider.
     */
    public void setDrawable(@NonNull Drawable drawable) {
        if (drawable == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        mDivider = drawable;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // 当RecyclerView的布局管理器为null或者（当前主题样式无ListView的divider且我们也没有设置divider）时，则不回调绘制分割线了
        if (parent.getLayoutManager() == null || mDivider == null) {
            return;
        }
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * 画垂直方向列表的分割线，最后一个条目下方不画
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        // The save/restore pair keeps the clip below local to this method, leaving the canvas
        // unchanged for later drawing.
        c.save();
        final int left;
        final int right;

        // 若clipToPadding==ture，则RecyclerView的内部填充是不允许绘制item的，即也不允许绘制分割线
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            // Clipping to the padded area keeps dividers of partly scrolled items from being drawn
            // over the padding.
            c.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // 不在最后一个位置才绘制下分割线
            if (parent.getChildAdapterPosition(parent.getChildAt(i)) == parent.getLayoutManager().getItemCount() - 1) {
                continue;
            }
            final View child = parent.getChildAt(i);
            // These bounds include the offsets set in getItemOffsets, so their bottom edge is the
            // bottom of the reserved divider strip.
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            final int bottom;
            // Adding translationY makes the divider follow an item while it animates.
            bottom = mBounds.bottom + Math.round(child.getTranslationY());
            // For example, a bounds bottom of 300 with a 2-pixel divider gives a divider from 298
            // to 300.
            final int top = bottom - mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
        c.restore();
    }

    /**
     * 画水平方向列表的分割线，每个条目右侧都画
     */
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int top;
        final int bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mBounds);
            // Unlike the vertical case no item is skipped, matching the right-side offset every
            // item receives; translationX lets the divider follow animations.
            final int right = mBounds.right + Math.round(child.getTranslationX());
            final int left = right - mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * 为条目留出分割线所需的偏移空间
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        final int childLayoutPosition = parent.getChildAdapterPosition(view);
        // Without a drawable no space is reserved, in step with onDraw drawing nothing.
        if (mDivider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            LogUtil.logDebugWithTag("DividerItem", "childCount" + childCount + "  childLayoutPosition " + childLayoutPosition);
            // Compares the adapter position with the adapter's item count; only the last item
            // gets no bottom space.
            if (childLayoutPosition != (state.getItemCount() - 1)) {
                outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, 0, 0);
            }
        } else {
            // 水平方向在条目右侧留出分割线宽度
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
