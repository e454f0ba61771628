/*
 * Draws group headers for a vertical RecyclerView as an item decoration, with the headers supplied
 * by a StickyHeaderAdapter. getItemOffsets leaves a gap of one header's height above each group's
 * first item. onDrawOver then paints the headers over the children, keeping the first visible
 * group's header at the top edge. Header holders are created once per header id and cached, then
 * rebound and re-measured on every use, so one view serves both offset and draw passes.
 */
package com.altavan.commlib.widget.stickyheader;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws each group's header above the group's first item of a vertical list, and keeps the
 * header of the topmost group pinned to the top until the next group pushes it up.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    @SuppressWarnings("rawtypes")
    private final StickyHeaderAdapter adapter;
    /**
     * Holds one holder per header id, and entries are never removed. Any later item with the same
     * id reuses that holder.
     */
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    @SuppressWarnings("rawtypes")
    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    private boolean isFirstOfGroup(int position) {
        // Position 0 always starts a group. Any other position starts one when its id differs from
        // the id of the item before it.
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    @SuppressWarnings("unchecked")
    private View getHeader(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderHolder(parent);
            headers.put(id, holder);
        }
        View header = holder.itemView;
        // The holder is rebound on every call because the cached holder may last have shown a
        // different position of the same group.
        adapter.onBindHeaderHolder(holder, position);
        // The width fills the list inside its horizontal padding. The height is exact when the
        // layout params give a positive height; otherwise the header is measured unbounded and
        // takes its content height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.EXACTLY);
        ViewGroup.LayoutParams params = header.getLayoutParams();
        int heightSpec = params != null && params.height > 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
        // The header is laid out at the origin. onDrawOver positions it by translating the canvas
        // rather than moving the view.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isFirstOfGroup(position)) {
            // The header is measured here as well, so the reserved gap matches the height it is
            // later drawn with.
            outRect.top = getHeader(parent, position).getMeasuredHeight();
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int count = parent.getChildCount();
        // Starts at NO_ID so the first child that has an adapter position always draws a header.
        long previousId = RecyclerView.NO_ID;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            long id = adapter.getHeaderId(position);
            // Only the first visible child of each group draws that group's header; later children
            // of the same group are skipped.
            if (id == previousId) {
                continue;
            }
            previousId = id;
            View header = getHeader(parent, position);
            int height = header.getMeasuredHeight();
            // The header normally sits in the gap just above its child. The clamp at 0 keeps a
            // group that is partly scrolled off at the top edge. For example, with a child top of
            // -40 and a height of 60, top becomes 0 instead of -100.
            int top = Math.max(0, child.getTop() - height);
            if (i == 0) {
                // the pinned header: pushed up by the next group's header
                for (int j = 1; j < count; j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION && adapter.getHeaderId(nextPosition) != id) {
                        top = Math.min(top, next.getTop() - height - height);
                        break;
                    }
                }
            }
            canvas.save();
            // Shifted by the left padding so the header lines up with the width measured in
            // getHeader.
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
