/*
 * Lists SoundInfo entries and shows only those whose start-to-end range contains the current
 * playhead time; the rest are bound hidden. setDuration moves the playhead and requests a full
 * refresh only when the set of active sounds may have changed, checking against activeIndices,
 * which onBindViewHolder fills as it binds active rows. Selection is kept in the inherited
 * selectedPosition; a click changes it and reports the position and SoundInfo to the listener.
 */
package com.dalrivio.publik.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.ui.ExtTextView;
import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.OnItemClickListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.CheckSimpleView;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class SoundAdapter extends BaseRVAdapter<SoundAdapter.SoundViewHolder> {
    public ArrayList sounds = new ArrayList();
    /**
     * Keys are the positions most recently bound as active. It is cleared when the list is
     * replaced or a change is detected, and refilled only as rows are bound.
     */
    public SparseArray activeIndices = new SparseArray();


    public int playheadTime = 0;

    /**
     * Inclusive on both ends and does not touch adapter state. Example: start 1000, end 3000
     * counts playheads 1000 and 3000 but not 3001.
     */
    public int countSoundsAt(int playheadTime) {
        int count = 0;
        for (int i = 0; i < sounds.size(); i++) {
            SoundInfo sound = (SoundInfo) sounds.get(i);
            if (playheadTime >= sound.getStart() && playheadTime <= sound.getEnd()) {
                count++;
            }
        }
        return count;
    }

    @SuppressWarnings("unchecked")
    public void setSounds(ArrayList sounds, TextView textView, int selectIndex) {
        this.sounds.clear();
        if (null != sounds && sounds.size() > 0) {
            this.sounds.addAll(sounds);
        }
        selectedPosition = selectIndex;

        // Cleared so that the next binds rebuild the active set for the new list.
        activeIndices.clear();
        notifyDataSetChanged();
    }

    public void setDuration(int duration) {
        // The first active sound missing from activeIndices forces a clear and a refresh, then the
        // loop stops. If the loop completes, a count different from the recorded size means a
        // sound stopped being active. Example: recorded {0,1}, now only 1 is active, 1 ≠ 2, so
        // refresh.
        playheadTime = duration;
        int i = 0;
        int count = 0;
        for (; i < sounds.size(); i++) {
            SoundInfo si = (SoundInfo) sounds.get(i);
            // Inclusive comparisons here: a sound starting or ending exactly at the playhead is
            // counted, as binding treats it as active.
            if (si.getStart() <= playheadTime && si.getEnd() >= playheadTime) {
                if (activeIndices.get(i) == null) {
                    activeIndices.clear();
                    notifyDataSetChanged();
                    break;
                }
                count++;
            }
        }

        // i reaches the size only when no break happened. With nothing recorded and nothing
        // active, no refresh is made.
        if (i >= sounds.size() && activeIndices.size() > 0 && count != activeIndices.size()) {
            activeIndices.clear();
            notifyDataSetChanged();
        }
    }

    public class ViewClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            if (selectedPosition != position) {
                selectedPosition = position;
                // A full refresh is used because both the old and the new selected rows need
                // redrawing.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(position, getSoundFromAdapter(SoundAdapter.this, position));
                }
            }
        }
    }

    private static SoundInfo getSoundFromAdapter(SoundAdapter adapter, int position) {
        return adapter.getSound(position);
    }

    public final SoundInfo getSound(int position) {
        return (SoundInfo) sounds.get(position);
    }

    @Override
    public void onBindViewHolder(SoundViewHolder holder, int position) {
        ViewClickListener listener = (ViewClickListener) holder.itemView.getTag();
        listener.setPosition(position);
        SoundInfo sound = (SoundInfo) sounds.get(position);
        holder.nameText.setText(sound.getName());
        holder.checkView.setImageResource(R.color.colorPrimaryDark);
        if (sound.getStart() <= playheadTime && sound.getEnd() >= playheadTime) {
            // Records this row as active so setDuration can tell later whether the set changed.
            activeIndices.put(position, position);
            holder.checkView.setBelong(true);
            holder.checkView.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setBelong(false);
            holder.checkView.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.GONE);
        }
        // Checked and enabled state follow the selection even for rows hidden because they are
        // inactive.
        holder.checkView.setChecked(position == selectedPosition);
        holder.nameText.setEnabled(position == selectedPosition);
    }

    @Override
    public SoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vepub_item_sound_layout, parent, false);
        ViewClickListener listener = new ViewClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new SoundViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }

    public class SoundViewHolder extends RecyclerView.ViewHolder {
        public ExtTextView nameText;
        public CheckSimpleView checkView;

        public SoundViewHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.tv_item_name);
            this.checkView = itemView.findViewById(R.id.ivItemImage);
            this.checkView.setIsDrawDots(true);
        }
    }

    /**
     * No range check; -1 clears the selection.
     */
    public void selectPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Matches by reference (==), not equals, so an equal but different SoundInfo is not found; an
     * unknown sound gives -1 and clears the selection.
     */
    public void selectSound(SoundInfo sound) {
        int index = -1;
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (getSound(i) == sound) {
                index = i;
                break;
            }
        }
        if (selectedPosition != index) {
            selectPosition(index);
        }
    }
}
