/*
 * Shows a list of music effects by name with one selected entry, which is highlighted and reported
 * to an item-click listener. Each row's click handler is created along with the row and kept in
 * its tag, and every bind updates its position, so a click reports the row's current position.
 * Selection is held in the inherited selectedPosition and applied with a full refresh.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.R;
import com.pelvovik.model.MusicEffectInfo;
import com.pelvovik.ui.ExtListItemStyle;

import java.util.ArrayList;
import java.util.List;

public class MusicEffectAdapter extends BaseRVAdapter<MusicEffectAdapter.ViewHolder> {


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private ExtListItemStyle borderStyle;

        public ViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) findView(itemView, R.id.tv_name);
            borderStyle = (ExtListItemStyle) findView(itemView, R.id.item_border);
        }
    }

    /**
     * A click reports only when the row is not already selected, unless reselectable is set; with
     * selectedPosition 2 and reselectable false, clicking row 2 does nothing.
     */
    public class ViewClickListener extends BaseItemClickListener {

        @Override
        public void onClick(View v) {
            if (reselectable || selectedPosition != position) {
                selectedPosition = position;
                // The whole list is refreshed before the listener is told, so every row's
                // highlight is updated.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(position, effects.get(position));
                }
            }
        }

    }

    private LayoutInflater inflater;

    private final int colorNormalText;
    private final int colorSelectedText;

    private final int selectedBgColor;
    private final int normalBgColor;

    private List<MusicEffectInfo> effects = new ArrayList<>();

    public MusicEffectAdapter(Context context) {
        colorNormalText = ContextCompat.getColor(context, R.color.vepub_main_text_text_color);
        colorSelectedText = ContextCompat.getColor(context, R.color.theme_color);
        inflater = LayoutInflater.from(context);

        selectedBgColor = ContextCompat.getColor(context, R.color.vepub_music_effect_bg);
        normalBgColor = ContextCompat.getColor(context, R.color.vepub_music_effect_bg);
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    /**
     * A null list leaves the adapter empty. The selection index is taken as given and is not
     * checked against the new size.
     */
    public void setEffects(ArrayList<MusicEffectInfo> effects, int selectedPosition) {
        this.effects.clear();
        if (effects != null) {
            this.effects.addAll(effects);
        }
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * A position outside the list throws, as ArrayList.get does.
     */
    public MusicEffectInfo getEffect(int position) {
        return effects.get(position);
    }

    @Override
    public void onBindViewHolder(MusicEffectAdapter.ViewHolder holder, int position) {
        ((ViewClickListener) holder.itemView.getTag()).setPosition(position);

        MusicEffectInfo effectInfo = getEffect(position);
        holder.titleText.setText(effectInfo.getText());
        // The selected row gets the selected flag on its border and the selected text colour;
        // every other row gets the normal ones.
        holder.borderStyle.setSelected(selectedPosition == position);
        if (selectedPosition == position) {
            holder.borderStyle.setBackColor(selectedBgColor);
            holder.titleText.setTextColor(colorSelectedText);
        } else {
            holder.borderStyle.setBackColor(normalBgColor);
            holder.titleText.setTextColor(colorNormalText);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.vepub_item_music_effect_layout, parent, false);
        // The listener is stored as the view's tag so onBindViewHolder can update its position
        // instead of creating one per bind.
        ViewClickListener viewClickListener = new ViewClickListener();
        itemView.setOnClickListener(viewClickListener);
        itemView.setTag(viewClickListener);
        return new ViewHolder(itemView);
    }

    /**
     * Unlike a click, this always notifies the listener, even when the position is already
     * selected.
     */
    public void selectItem(int position) {
        selectedPosition = position;
        if (listener != null) {
            listener.onItemClick(position, effects.get(position));
        }
        notifyDataSetChanged();
    }

    /**
     * All rows share one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
