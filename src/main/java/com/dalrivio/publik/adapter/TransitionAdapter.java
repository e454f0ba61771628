/*
 * Lists transitions with a cover image and name and highlights the selected one through the base
 * class's selectedPosition. A click only reports the tapped item to the listener; the selection
 * changes through setSelectedPosition or setData, each of which redraws all rows.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dalrivio.camera.model.IApiInfo;
import com.dalrivio.publik.R;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 特效适配器
 */

public class TransitionAdapter extends BaseRVAdapter<TransitionAdapter.ViewHolder> {

	public class ViewHolder extends RecyclerView.ViewHolder {
		private ExtRoundRectSimpleDraweeView iconView;
		private TextView nameView;

		public ViewHolder(View itemView) {
			super(itemView);
			iconView = (ExtRoundRectSimpleDraweeView) itemView.findViewById(R.id.transition_item_icon);
			nameView = (TextView) itemView.findViewById(R.id.transition_item_text);
		}
	}

	private ArrayList items;
	private int selectedColor;
	private int normalColor;
	private LayoutInflater inflater;
	private final RequestManager requestManager;

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Colours and the inflater are resolved once from the given context.
	 */
	public TransitionAdapter(Context context, RequestManager requestManager) {
		this.requestManager = requestManager;
		this.selectedColor = ContextCompat.getColor(context, R.color.theme_color);
		this.normalColor = ContextCompat.getColor(context, R.color.transparent_white);
		this.items = new ArrayList();
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	/**
	 * Returns null for an index at or past the end. A negative index still throws from
	 * ArrayList.get.
	 */
	public TransitionInfo getItem(int selectedPosition) {
		if (selectedPosition < getItemCount()) {
			return (TransitionInfo) items.get(selectedPosition);
		}
		return null;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		IApiInfo info = (TransitionInfo) items.get(position);
		boolean selected = selectedPosition == position;
		holder.iconView.setChecked(selected);
		// A null element skips setting the name and cover, so the views keep whatever a recycled
		// holder last showed.
		if (info != null) {
			holder.nameView.setText(info.getName());
			String iconPath = info.getCover();
			GlideUtils.loadRoundedImage(requestManager,holder.iconView, iconPath, 5);
		}
		holder.nameView.setTextColor(selected ? selectedColor : normalColor);
		// The click does not change the selection; the caller has to call setSelectedPosition to
		// move the highlight.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//noinspection unchecked
				if (listener != null) listener.onItemClick(position, items.get(position));
			}
		});
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.vepub_transiton_item_layout, parent, false);
		return new ViewHolder(view);
	}

	@SuppressWarnings("unchecked")
	public void setData(List data, int select) {
		items.clear();
		if (null != data && data.size() > 0) {
			items.addAll(data);
		}
		selectedPosition = select;
		notifyDataSetChanged();
	}

	private String tag = "TransitionAdapter";
}
