/*
 * Shows an editor's undo history and redo history as one list, with undo steps first and redo
 * steps after them. Undo rows get white text and a checked box, and redo rows get the step_popup
 * color and an unchecked box. updateSteps replaces both lists and refreshes the whole list. Each
 * row's click listener is stored as the view's tag so that binding can give it the row's current
 * position. Clicking a row other than the selected one makes it the selected row, refreshes the
 * list and passes the position to the adapter's item click listener.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;

import java.util.ArrayList;

public class StepAdapter extends BaseRVAdapter<StepAdapter.UndoHolder> {


    /**
     * Entries are cast to String when bound, so both lists must hold only strings; undo entries
     * take positions 0 to undoSteps.size() - 1 and redo entries follow.
     */
    public final ArrayList undoSteps = new ArrayList();
    public final ArrayList redoSteps = new ArrayList();
    public final int whiteColor;
    public final int stepPopupColor;

    public StepAdapter(Context context) {
        whiteColor = ContextCompat.getColor(context, R.color.white);
        stepPopupColor = ContextCompat.getColor(context, R.color.step_popup);
    }


    @Override
    public int getItemCount() {
        return undoSteps.size() + redoSteps.size();
    }


    /**
     * Example: undo [a, b] and redo [x, y, z] give the rows a, b, z, y, x. A null or empty list
     * leaves its section empty, and both old lists are always cleared first.
     */
    public void updateSteps(ArrayList undoList, ArrayList redoList) {
        undoSteps.clear();
        redoSteps.clear();

        if (undoList != null && undoList.size() > 0) {
            undoSteps.addAll(undoList);
        }
        if (redoList != null && redoList.size() > 0) {
            // redo steps are shown in reverse order of the given list
            for (int index = redoList.size() - 1; index >= 0; index--) {
                redoSteps.add(redoList.get(index));
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Binds against the listener stored in the view's tag, so onCreateViewHolder must have set
     * that tag before any bind runs.
     */
    @Override
    public void onBindViewHolder(UndoHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        String step;
        // With two undo steps, position 3 is a redo row and reads redoSteps[3 - 2] = redoSteps[1].
        if (position < undoSteps.size()) {
            step = (String) undoSteps.get(position);
            holder.text.setTextColor(whiteColor);
            holder.checkBox.setChecked(true);
        } else {
            step = (String) redoSteps.get(position - undoSteps.size());
            holder.text.setTextColor(stepPopupColor);
            holder.checkBox.setChecked(false);
        }
        holder.text.setText(step);
    }


    @Override
    public UndoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_undo, parent, false);

        // One listener is made for each created view rather than for each row, because
        // RecyclerView reuses views for other rows; the position is refreshed on every bind.
        BaseItemClickListener itemClickListener = new BaseItemClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Clicking the row that is already selected does nothing, and the outer listener
                // always receives null as its data.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (StepAdapter.this.itemClickListener != null) {
                        StepAdapter.this.itemClickListener.onItemClick(position, null);
                    }
                }
            }
        };
        itemView.setOnClickListener(itemClickListener);
        itemView.setTag(itemClickListener);
        return new UndoHolder(itemView);
    }

    public static class UndoHolder extends RecyclerView.ViewHolder {

        public TextView text;
        public CheckBox checkBox;

        public UndoHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_step);
            checkBox = itemView.findViewById(R.id.cb_undo);
        }
    }
}
