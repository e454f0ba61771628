/*
 * Shows a selectable list of MaskInfo entries, each with a name, a rounded drawable and an orange
 * stroke when selected. onCreateViewHolder makes one BaseItemClickListener per holder and keeps it
 * as the icon's tag. onBindViewHolder points that listener at the bound position, so a tap selects
 * the row, rebinds everything and passes the item to itemClickListener. setMasks and
 * selectByCoreName set the selection from outside.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.MaskInfo;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

public class MaskAdapter extends BaseRVAdapter<MaskAdapter.MaskHolder> {

    public final RequestManager requestManager;
    public final ArrayList<MaskInfo> maskList = new ArrayList<>();

    public final Context context;
    /**
     * Left margin in pixels for new holders, recomputed in onCreateViewHolder from a 64dp item
     * width. At 0, no margin is applied.
     */
    public int itemMargin = 0;

    public MaskAdapter(RequestManager requestManager, Context context) {
        this.requestManager = requestManager;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return maskList.size();
    }

    public void setMasks(ArrayList<MaskInfo> maskInfos) {
        maskList.clear();
        if (maskInfos != null && maskInfos.size() > 0) {
            maskList.addAll(maskInfos);
        }
        // Replacing the list always selects the first entry, even when the new list is empty.
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    public MaskInfo getItem(int position) {
        if (position < 0 || position >= maskList.size())
            return null;

        return maskList.get(position);
    }

    /**
     * coreName must not be null, since equals is called on it. With no match the selection stays
     * at -1 and nothing is highlighted.
     */
    public void selectByCoreName(String coreName) {
        final int size = maskList.size();
        selectedPosition = -1;
        for (int i = 0; i < size; i++) {
            MaskInfo effect = getItem(i);
            if (coreName.equals(effect.getCoreName())) {
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The tag set in onCreateViewHolder gets this row's position, so a recycled holder reports the
     * row it now shows.
     */
    @Override
    public void onBindViewHolder(MaskHolder holder, final int position) {
        ((BaseItemClickListener) holder.iconView.getTag()).setPosition(position);
        MaskInfo mask = maskList.get(position);

        holder.nameView.setText(mask.getName());
        GlideUtils.loadRoundedResource(requestManager, holder.iconView, mask.getDrawableId(), CoreUtils.dip2px(context, 4));

        holder.nameView.setSelected(selectedPosition == position);
        holder.iconView.setStrokeColor(AppCompatResources.getColorStateList(context, selectedPosition == position ? R.color.main_orange : R.color.transparent));
        // The edit icon appears only on the selected entry whose core name is "text".
        if ("text".equals(mask.getCoreName()) && selectedPosition == position) {
            holder.editView.setVisibility(View.VISIBLE);
        } else {
            holder.editView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public MaskHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pad_item_mask, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mask, parent, false);
        }

        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (null != itemClickListener) {
                    // Without a listener, a tap does nothing, not even a selection change.
                    selectedPosition = position;
                    notifyDataSetChanged();
                    itemClickListener.onItemClick(position, getItem(selectedPosition));
                }
            }
        };
        // This must run before the MaskHolder constructor, which reads itemMargin to set the left
        // margin.
        itemMargin = Utils.calculateItemWidth(CoreUtils.dip2px(parent.getContext(), 64));
        MaskHolder holder = new MaskHolder(view);
        holder.iconView.setOnClickListener(listener);
        holder.iconView.setTag(listener);
        return holder;
    }

    public class MaskHolder extends RecyclerView.ViewHolder {
        public ShapeableImageView iconView;
        public ImageView editView;
        public TextView nameView;

        public MaskHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            iconView = itemView.findViewById(R.id.iv_image);
            editView = itemView.findViewById(R.id.ivEdit);
            // The cast relies on the view having been inflated against the RecyclerView parent,
            // which gives it RecyclerView.LayoutParams.
            if (itemMargin != 0) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                lp.setMargins(itemMargin, 0, 0, 0);
                itemView.setLayoutParams(lp);
            }
        }
    }
}
