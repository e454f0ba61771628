/*
 * Lists EffectInfo entries sorted by start time and tracks which of them are active at the
 * playback time. updateTime converts the time to seconds, saves the current active set in
 * previousIndices, rebuilds selectedIndices from every effect whose start <= t < end, and redraws
 * only if the set changed. Its return value is a row to scroll to. onBindViewHolder reads
 * currentTime, so only rows active at the last updateTime call are visible. selectedPosition
 * separately holds the one effect chosen by a click, selectEffect or setSelectedIndex.
 */
package com.dalrivio.publik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.models.EffectInfo;
import com.dalrivio.publik.R;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.ui.CheckSimpleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 特效列表adapter
 */
public class EffectsAdapter extends BaseRVAdapter<EffectsAdapter.EffectsViewHolder> {

    public ArrayList effects = new ArrayList<EffectInfo>();

    /**
     * Indices of effects active at currentTime, in list order; each index is added at most once
     * per updateTime call.
     */
    public List<Integer> selectedIndices = new ArrayList<>();
    public float currentTime;
    /**
     * Snapshot of selectedIndices taken just before the last rebuild, used only to detect a
     * change.
     */
    public List<Integer> previousIndices = new ArrayList<>();

    private boolean containsIndex(List<Integer> indices, int index) {
        return indices.contains(index);
    }

    /**
     * Compares the two lists as sets, by size and membership, so [2, 3] against [3, 2] counts as
     * unchanged.
     */
    private boolean isSelectionUnchanged() {
        if (previousIndices.size() != selectedIndices.size()) {
            return false;
        }
        for (int i = 0, nSize = previousIndices.size(); i < nSize; i++) {
            if (!containsIndex(selectedIndices, previousIndices.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches by identity (==), not equals. An effect not in the list gives -1, which clears the
     * selection; nothing redraws when the position is already current.
     */
    public void selectEffect(EffectInfo effect) {
        int newPosition = -1;
        for (int i = 0, nSize = getItemCount(); i < nSize; i++) {
            if (getEffect(i) == effect) {
                newPosition = i;
                break;
            }
        }
        if (selectedPosition != newPosition)
            setSelectedIndex(newPosition);
    }

    /**
     * @param sec 播放时间（毫秒）
     */
    public int updateTime(int sec) {
        // Milliseconds to seconds, e.g. 2500 becomes 2.5f.
        currentTime = sec / 1000.0f;

        previousIndices.clear();

        // The snapshot has to be taken before the clear below, or isSelectionUnchanged would have
        // nothing to compare against.
        final int previousSize = selectedIndices.size();
        if (0 < previousSize) {
            for (int i = 0; i < previousSize; i++) {
                previousIndices.add(selectedIndices.get(i));
            }
            selectedIndices.clear();
        }

        int nResult=0;
        int indexSum = 0;
        // Holds the highest index whose effect ended before currentTime; it stays 0 if none did.
        int lastPosition = 0;
        for (int i = 0; i < effects.size(); i++) {
            EffectInfo effect = (EffectInfo) effects.get(i);
            if (effect.getStartTime() <= currentTime && currentTime < effect.getEndTime()) {
                selectedIndices.add(i);
                indexSum += i;
                nResult++;
            } else {
                if (effect.getEndTime() < currentTime) {
                    lastPosition = i;
                }
            }
        }
        if (!isSelectionUnchanged())
            notifyDataSetChanged();
        // Returns the integer mean of the active indices: for active rows 2, 3 and 5 that is 10 /
        // 3 = 3. With none active it returns lastPosition.
        if (nResult > 0) {
            return indexSum / nResult;
        }
        return lastPosition;
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    /**
     * The caller's list is sorted in place before it is copied. Start times in seconds are
     * compared after scaling to milliseconds and truncating to int: starts 1.25 and 1.2 give 50,
     * so 1.2 sorts first, and gaps under 1 ms count as equal.
     */
    public void setEffects(ArrayList effects, int selected) {
        this.effects.clear();
        previousIndices.clear();

        if (effects != null && effects.size() > 0) {
            Collections.sort(effects, new Comparator<EffectInfo>() {
                public int compare(EffectInfo o1, EffectInfo o2) {
                    return (int) ((o1.getStartTime() - o2.getStartTime()) * 1000f);
                }
            });
            this.effects.addAll(effects);
        }
        selectedPosition = selected;
        notifyDataSetChanged();
    }

    public List getEffects(){
        return effects;
    }

    /**
     * Returns null for any index out of range, so selectEffect and the click listener get null
     * rather than an exception.
     */
    public EffectInfo getEffect(int position) {
        if (position < 0 || position >= getItemCount())
            return null;
        return (EffectInfo) effects.get(position);
    }

    /**
     * 获得播放某一时间点的特效数量
     *
     * @param msTime 时间点（毫秒）
     */
    public int countEffectsAt(int msTime) {
        int count = 0;
        for (int i = 0; i < effects.size(); i++) {
            float pos = msTime / 1000f;
            if (pos >= ((EffectInfo) effects.get(i)).getStartTime() && pos <= ((EffectInfo) effects.get(i)).getEndTime())
                count += 1;
        }
        return count;
    }

    @Override
    public void onBindViewHolder(EffectsViewHolder holder, int position) {
        ((ViewClickListener) holder.itemView.getTag()).setPosition(position);
        EffectInfo effectInfo = (EffectInfo) effects.get(position);
        // Name and check state reflect only the clicked selection; whether the row is shown at all
        // depends on currentTime.
        holder.checkView.setImageResource(R.color.colorPrimaryDark);
        if (effectInfo.getTag() == null)
            holder.nameView.setText(effectInfo.getEffectType().toString());
        else
            holder.nameView.setText(((EffectsTag) effectInfo.getTag()).getName());
        holder.nameView.setEnabled(position == selectedPosition);
        holder.checkView.setChecked(position == selectedPosition);
        // The end bound is inclusive here, while updateTime's is exclusive, so an effect ending
        // exactly at currentTime is shown but is not in selectedIndices.
        if (effectInfo.getStartTime() <= currentTime && effectInfo.getEndTime() >= currentTime) {
            holder.checkView.setBelong(true);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setBelong(false);
            holder.nameView.setVisibility(View.GONE);
            holder.checkView.setVisibility(View.GONE);
        }
    }

    @Override
    public EffectsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.vepub_item_sound_layout, parent, false);
        ViewClickListener listener = new ViewClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new EffectsViewHolder(view);
    }

    public void setSelectedIndex(int newPosition) {
        selectedPosition = newPosition;
        notifyDataSetChanged();
    }

    public class EffectsViewHolder extends RecyclerView.ViewHolder {
        public ExtTextView nameView;
        public CheckSimpleView checkView;

        public EffectsViewHolder(View view) {
            super(view);
            nameView = (ExtTextView) view.findViewById(R.id.tv_item_name);
            checkView = (CheckSimpleView) view.findViewById(R.id.ivItemImage);
            checkView.setIsDrawDots(true);
        }


    }

    public class ViewClickListener extends BaseItemClickListener {

        @Override
        public void onClick(View v) {
            // Clicking the selected row again does nothing.
            if (selectedPosition != position) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(position, getEffect(position));
                }
            }
        }
    }
}
