package com.altavan.sportdv.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps around the pictures of the camera album grid: 2dp on every side, so neighbouring items are
 * 4dp apart.
 */
public class MediaDecoration extends RecyclerView.ItemDecoration {
    private final int gap;

    public MediaDecoration(Context context) {
        gap = (int) (2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(gap, gap, gap, gap);
    }
}
