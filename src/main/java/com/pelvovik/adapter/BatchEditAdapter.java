/*
 * Lists subtitle words with their start times for batch editing, switching between a normal mode
 * with a per-row delete action and a multi-select mode with checkboxes. The selection is held as
 * word ids in selectedIds rather than as positions, and selectAll draws every box as checked.
 * currentTime decides which row is highlighted. Tapping a row in normal mode moves currentTime to
 * that row's start and reports the row to the listener. Each change to the selection is reported
 * through onSelectionChanged, together with whether any id is still selected.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.DateTimeUtils;

import java.util.ArrayList;

/**
 * 文本批量编辑
 */
public class BatchEditAdapter extends BaseRVAdapter<BatchEditAdapter.BacthEditHolder> {
    public ArrayList<WordInfoExt> words = new ArrayList<>();
    public Context context;
    public BatchEditAdapter.OnBacthEditListener listener;
    /**
     * Raw list of Integer word ids; removals wrap the id in Integer.valueOf so that
     * List.remove(Object) is chosen rather than remove(int index).
     */
    public ArrayList selectedIds=new ArrayList();
    public boolean selectAll =false;
    public boolean multiSelectMode = false;
    /**
     * Compared on the same scale as each word's start and end; the row whose range covers it is
     * highlighted.
     */
    public int currentTime=0;
    public int selectedIndex = -1; // 当前选中的字幕索引


    public BatchEditAdapter(Context context){
        this.context = context;
    }


    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;

        // Rebuilds the id list from scratch: every word id when selecting all, none otherwise.
        selectedIds.clear();
        if (selectAll) {
            for (int i = 0; i < words.size(); i++) {
                int id = words.get(i).getId();
                selectedIds.add(id);
            }
        }
        // Multi-select mode is switched on whether selectAll is true or false; only clearSelection
        // switches it off.
        multiSelectMode = true;
        notifyDataSetChanged();
    }

    public void updateWord(WordInfoExt word) {
        // 更新单个字幕的样式
        for (int i = 0; i < words.size(); i++) {
            // Matches by id, replaces the entry in place and makes its index the selected one; an
            // unknown id leaves words unchanged but still redraws.
            if ((words.get(i).getId() == word.getId())) {
                selectedIndex = i;
                words.set(i, word);
                break;
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return words.size();
    }

    public void setOnBacthEditListener(BatchEditAdapter.OnBacthEditListener listener) {
        this.listener = listener;
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list do
     * not affect it.
     */
    public void setWords(ArrayList words) {
        this.words.clear();
        this.words.addAll(words);
        notifyDataSetChanged();
    }

    public ArrayList getSelectedIds(){
        return selectedIds;
    }

    /**
     * Leaves multi-select mode and empties the selection, so the rows go back to the normal-mode
     * delete layout.
     */
    public void clearSelection() {
        selectedIds.clear();
        selectAll = false;
        multiSelectMode = false;
        notifyDataSetChanged();
    }



    @Override
    public void onBindViewHolder(BatchEditAdapter.BacthEditHolder holder, int position) {
        WordInfoExt word= words.get(position);
        holder.contentText.setText(word.getText());

        // Only the first row has a top line, and the last row swaps the middle divider for a
        // bottom line; a single row gets both top and bottom lines.
        if (position==0){
            holder.topLine.setVisibility(View.VISIBLE);
        }else{
            holder.topLine.setVisibility(View.GONE);
        }
        if (position==words.size()-1){
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.middleLine.setVisibility(View.GONE);
        }else{
            holder.bottomLine.setVisibility(View.GONE);
            holder.middleLine.setVisibility(View.VISIBLE);
        }

        //是否多选模式
        if (multiSelectMode){
            holder.selectBox.setVisibility(View.VISIBLE);
            holder.deleteText.setVisibility(View.GONE);
        }else{
            holder.selectBox.setVisibility(View.GONE);
            holder.deleteText.setVisibility(View.VISIBLE);
        }

        // While selectAll is set, every box is drawn checked regardless of selectedIds.
        if (selectAll) {
            holder.selectBox.setChecked(true);
        }else{
            holder.selectBox.setChecked(selectedIds.contains(Integer.valueOf(word.getId())));
        }
        holder.timeText.setText(DateTimeUtils.formatTime(word.getStart()));

        // Both ends are inclusive: with start 1000, end 2500 and currentTime 2500, the row is
        // highlighted in white at 14dip.
        if (word.getStart()<= currentTime &&  word.getEnd()>=currentTime) {
            holder.contentText.setTextColor(context.getResources().getColor(R.color.white));
            holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);

            // In normal mode only the current row keeps the delete action; the else branch hides
            // it on every other row.
            if (!multiSelectMode) {
                holder.deleteText.setVisibility(View.VISIBLE);
            }
        } else {
            holder.contentText.setTextColor(context.getResources().getColor(R.color.pad_btn_text_color));
            holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            holder.deleteText.setVisibility(View.GONE);
        }

        // The CheckBox has already toggled itself when onClick runs, so isChecked is the new
        // state. selectedPosition is set first because updateSelection reads it.
        holder.selectBox.setOnClickListener(v -> {
            selectedPosition = position;
            boolean isChecked = holder.selectBox.isChecked();
            // 切换选中状态
            updateSelection(isChecked);
        });

        holder.contentText.setOnClickListener(v -> {
            // In normal mode, with a listener set, a tap selects the row, moves currentTime to its
            // start and redraws so the highlight follows.
            if (listener != null&&holder.selectBox.getVisibility()!=View.VISIBLE) {
                selectedIndex = position;
                int start = words.get(position).getStart();
                currentTime = start;
                listener.onItemSelected(position);

                notifyDataSetChanged();
            } else if (holder.selectBox.getVisibility()==View.VISIBLE){
                selectedPosition = position;
                boolean isChecked = holder.selectBox.isChecked();
                if (isChecked){
                    selectedIds.remove(Integer.valueOf(words.get(selectedPosition).getId()));
                    holder.selectBox.setChecked(false);
                }else{
                    holder.selectBox.setChecked(true);
                    selectedIds.add(words.get(selectedPosition).getId());
                }
                if (listener!=null) {
                    boolean deleteEnable = selectedIds.size() > 0;
                    listener.onSelectionChanged(deleteEnable);
                }
            }
        });

        // Only reports the position; the adapter does not remove the word from its own list.
        holder.deleteText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDelete(position);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Expects selectedPosition to point at the row being toggled; the listener learns only whether
     * any id is still selected.
     */
    public final void updateSelection(boolean isChecked) {
        if (isChecked) {
            selectedIds.add(words.get(selectedPosition).getId());
        } else {
            selectedIds.remove(Integer.valueOf(words.get(selectedPosition).getId()));
        }
        if (listener != null) {
            boolean deleteEnable = selectedIds.size() > 0;
            listener.onSelectionChanged(deleteEnable);
        }
    }
    @Override
    public BacthEditHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Pad devices get their own item layout; both layouts must contain the ids the holder
        // looks up.
        if (SdkEntry.getSdkService().getUIConfig().isPad()){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pad_item_bacth_edit, parent, false);
        } else{
            view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bacth_edit, parent, false);
        }
        return new BacthEditHolder(view);
    }


    public interface OnBacthEditListener {
        void onDelete(int position);

        void onItemSelected(int position);

        void onSelectionChanged(boolean deleteEnable);

    }

    public class BacthEditHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;

        public TextView timeText,contentText,deleteText;
        public View topLine,middleLine,bottomLine;
        public CheckBox selectBox;


        public BacthEditHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_bacth_edit);
            timeText = itemView.findViewById(R.id.tvTime);
            contentText = itemView.findViewById(R.id.tvText);
            deleteText=itemView.findViewById(R.id.tvDelete);
            topLine=itemView.findViewById(R.id.vTop);
            middleLine=itemView.findViewById(R.id.vLine);
            bottomLine=itemView.findViewById(R.id.vBottom);
            selectBox=itemView.findViewById(R.id.cbSelect);
        }

    }
}
