/*
 * Shows a list of ISortApi entries as selectable RecyclerView cells and tracks the chosen one in
 * the inherited selectedPosition. Each cell takes one of three looks: an image for the entry whose
 * id is "0", plain text when the entry has no checked icon, or a Glide-loaded icon otherwise.
 * Clicks, changeSelection and the select* methods move the selection, and clicks, selectByName,
 * selectNext and selectPrevious also report the position and id to the inherited listener. Each
 * item view carries one ViewClickListener in its tag; a full bind updates that listener's
 * position, while payload binds from selection changes only redraw the cell through bindItem.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.model.ISortApi;
import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.OnItemClickListener;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class SortAdapter extends BaseRVAdapter<SortAdapter.SortHolder> {

    /**
     * Raw list; every read casts an element to ISortApi, so an element of any other type fails
     * with ClassCastException only when it is bound or looked up.
     */
    public ArrayList items = new ArrayList();
    /**
     * When true, the selected icon cell also shows its point image; it is turned on through
     * enablePoints.
     */
    public boolean showPoints = false;
    /**
     * Only affects the id "0" cell: when true and that cell is not selected, its unchecked icon is
     * drawn instead of the checked one.
     */
    public boolean useAltIcon = false;
    /**
     * Text colours for plain-text cells, resolved once in the constructor: selectedColor for the
     * selected position and normalColor for all others.
     */
    public int normalColor, selectedColor;
    public final RequestManager glideManager;

    public SortAdapter(Context context, RequestManager glideManager) {
        this.glideManager = glideManager;
        normalColor = ContextCompat.getColor(context,
                R.color.vepub_setting_color);
        selectedColor = ContextCompat.getColor(context, R.color.white);
    }

    @Override
    public void onBindViewHolder(SortHolder holder, int position) {
        // The tag was attached in onCreateViewHolder; resetting its position here makes a later
        // click report the position this recycled holder is now bound to.
        ViewClickListener listener = (ViewClickListener) holder.itemView.getTag();
        listener.setPosition(position);
        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(SortHolder holder, int position, List payloads) {
        // An empty payload means a full rebind and goes to the superclass. A non-empty one, such
        // as the position string sent by the selection methods, only redraws the cell and leaves
        // the click listener's position alone.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        bindItem(holder, position);
    }

    @Override
    public SortHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vepub_item_sort_layout, parent, false);
        ViewClickListener listener = new ViewClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new SortHolder(view);
    }

    public class ViewClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            // Clicking the already selected cell does nothing. Otherwise the new and old cells are
            // refreshed with a payload so only they rebind; a previous value of -1 skips the old
            // refresh. Example: selection 2, click on 5 gives rebinds of 5 and 2, then
            // onItemClick(5, id of item 5).
            int prePos = selectedPosition;
            if (selectedPosition != position) {
                selectedPosition = position;
                notifyItemChanged(position, position + "");
                if (prePos >= 0) {
                    notifyItemChanged(prePos, position + "");
                }
                if (listener != null) {
                    listener.onItemClick(position, getIdFromAdapter(SortAdapter.this, position));
                }
            }
        }
    }

    /**
     * Same redraw logic as a click, but the listener is not told, so callers can set the selection
     * in code without a callback loop.
     */
    public void changeSelection(int selectedPosition) {
        int prePos = this.selectedPosition;
        if (this.selectedPosition != selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyItemChanged(selectedPosition, selectedPosition + "");
            if (prePos >= 0) {
                notifyItemChanged(prePos, selectedPosition + "");
            }
        }

    }

    private static String getIdFromAdapter(SortAdapter adapter, int position) {
        return adapter.getIdAt(position);
    }

    private String getIdAt(int position) {
        return ((ISortApi) items.get(position)).getId();
    }

    /**
     * A null or empty id leaves the selection unchanged and returns at once. An id with no match
     * also leaves it unchanged but still triggers a full refresh. The listener is never called
     * here.
     */
    public void selectById(String id) {
        if (TextUtils.isEmpty(id))
            return;

        for (int i = 0; i < items.size(); i++) {
            if (id.equals(((ISortApi) items.get(i)).getId())) {
                selectedPosition = i;
                break;
            }
        }

        notifyDataSetChanged();
    }

    public void enablePoints() {
        this.showPoints = true;
    }

    /**
     * Selects the first entry whose name equals name, reports it to the listener, and refreshes
     * everything even when nothing matched. name must not be null when the list is non-empty,
     * because name.equals is called on it.
     */
    public void selectByName(String name) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            String temp = ((ISortApi) items.get(i)).getName();
            if (name.equals(temp)) {
                selectedPosition = i;

                if (listener != null) {
                    listener.onItemClick(i, getIdAt(i));
                }
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void setUseAltIcon(boolean useAltIcon) {
        this.useAltIcon = useAltIcon;
        notifyDataSetChanged();
    }

    /**
     * Picks the layout from the entry: id "0" shows noneImage only; an empty checked icon shows
     * tinted, trimmed name text; anything else shows the icon frame with the checked or unchecked
     * icon depending on selection.
     */
    public final void bindItem(SortHolder holder, int position) {
        ISortApi sortInfo = (ISortApi) items.get(position);
        if ("0".equals(sortInfo.getId())) {
            holder.getNoneImage().setVisibility(View.VISIBLE);
            holder.getNameText().setVisibility(View.VISIBLE);
            holder.getIconLayout().setVisibility(View.GONE);
            holder.getNameText().setVisibility(View.GONE);
            try {
                String src;
                // 未选中且启用备用图标时使用未选中图标
                if (selectedPosition != position && useAltIcon) {
                    src = sortInfo.getIconUnchecked();
                } else {
                    src = sortInfo.getIconChecked();
                }
                // For the id "0" entry the icon strings are parsed as integer resource ids; a
                // non-numeric string throws NumberFormatException, which is caught below, and the
                // image is then not loaded.
                int resId = Integer.parseInt(src);
                GlideUtils.loadRoundedResource(glideManager, holder.getNoneImage(), resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (TextUtils.isEmpty(sortInfo.getIconChecked())) {
                holder.getNameText().setVisibility(View.VISIBLE);
                holder.getIconLayout().setVisibility(View.GONE);
                holder.getNoneImage().setVisibility(View.GONE);
                // getName must not return null here, since trim is called on it.
                holder.getNameText().setText(sortInfo.getName().trim());

                holder.getNameText().setTextColor(
                        selectedPosition == position ? selectedColor : normalColor);
            } else {
                holder.getNameText().setVisibility(View.GONE);
                holder.getIconLayout().setVisibility(View.VISIBLE);
                holder.getNoneImage().setVisibility(View.GONE);
                holder.getSrcImage().setVisibility(View.VISIBLE);
                if (selectedPosition == position) {
                    // When showPoints is false, this branch leaves the point image's visibility as
                    // it is; the unselected branch always hides it.
                    if (showPoints) {
                        holder.getPointImage().setVisibility(View.VISIBLE);
                    }
                    GlideUtils.loadCoverImage(glideManager, holder.getSrcImage(),
                            sortInfo.getIconChecked());
                } else {
                    holder.getPointImage().setVisibility(View.GONE);
                    GlideUtils.loadCoverImage(glideManager, holder.getSrcImage(),
                            sortInfo.getIconUnchecked());
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressWarnings("unchecked")
    public void setItems(ArrayList items, int selectIndex) {
        this.items.clear();
        if (null != items && items.size() > 0) {
            this.items.addAll(items);
        }
        selectedPosition = selectIndex;
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void replaceItems(ArrayList items, int selectIndex) {
        this.items.clear();
        if (null != items && items.size() > 0) {
            this.items.addAll(items);
        }
        selectedPosition = selectIndex;
        notifyDataSetChanged();
    }

    public ISortApi getItem(int pos) {
        if (pos < 0 || pos >= items.size())
            return null;
        return ((ISortApi) items.get(pos));
    }

    /**
     * Falls back to the first entry's id when the selection is -1 or past the end, and returns
     * null only for an empty list. Example: 3 items and selectedPosition 7 gives the id of item 0.
     */
    public String getSelectedId() {
        if (items.size() > 0) {
            if (selectedPosition != -1 && selectedPosition < items.size()) {
                return ((ISortApi) items.get(selectedPosition)).getId();
            } else {
                return ((ISortApi) items.get(0)).getId();
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the backing list itself; a caller that changes it must notify the adapter.
     */
    public ArrayList getItems() {
        return items;
    }

    /**
     * Stops at the last entry; starting from -1 it moves to 0. The listener hears of the change
     * before the full refresh.
     */
    public void selectNext() {
        if (selectedPosition < items.size() - 1) {
            selectedPosition++;
            if (listener != null) {
                listener.onItemClick(selectedPosition, getIdAt(selectedPosition));
            }
            notifyDataSetChanged();
        }
    }

    public void selectPrevious() {
        // At position 0 or -1 there is nothing before, so the call does nothing.
        if (selectedPosition > 0) {
            String sid = getIdAt(selectedPosition - 1);
            // 前一项 id 为 "0" 时不回退
            if (!"0".equals(sid)) {
                selectedPosition--;
                if (listener != null) {
                    listener.onItemClick(selectedPosition, getIdAt(selectedPosition));
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Caches the item's child views once per holder so bindItem can switch their visibility
     * without repeated lookups.
     */
    public class SortHolder extends RecyclerView.ViewHolder {
        public ImageView noneImage;
        public TextView nameText;
        public FrameLayout iconLayout;
        public ImageView srcImage;
        public ImageView pointImage;

        public SortHolder(View itemView) {
            super(itemView);
            this.srcImage = itemView.findViewById(R.id.sdv_src);
            this.noneImage = itemView.findViewById(R.id.sdv_none);
            this.nameText = itemView.findViewById(R.id.tv_name);
            this.iconLayout = itemView.findViewById(R.id.fl_icon);
            this.pointImage = itemView.findViewById(R.id.point);
        }

        public ImageView getNoneImage() {
            return noneImage;
        }

        public TextView getNameText() {
            return nameText;
        }

        public FrameLayout getIconLayout() {
            return iconLayout;
        }

        public ImageView getSrcImage() {
            return srcImage;
        }

        public ImageView getPointImage() {
            return pointImage;
        }

    }

}
