/*
 * Shows a row of icons with optional names and tracks one selected item. Tapping a row selects it,
 * redraws every row and reports the item's name to the listener. The selected icon displays a
 * single shared progress value and is drawn checked. Icons come either from image paths or, in
 * resource mode, from numeric resource ids stored as strings.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.base.lib.ui.ExtTextView;
import com.dalrivio.publik.R;
import com.dalrivio.publik.model.TextIcon;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.ArrayList;

/***
 * 描述： 文字 和 图标 的 适配器
 *
 */
public class TextIconAdapter extends BaseRVAdapter<TextIconAdapter.TextIconHolder> {
	public class TextIconHolder extends RecyclerView.ViewHolder {
		private ExtRoundRectSimpleDraweeView iconView;
		private ExtTextView nameView;

		public TextIconHolder(View itemView) {
			super(itemView);
			iconView = (ExtRoundRectSimpleDraweeView) itemView.findViewById(R.id.sdv_src);
			nameView = (ExtTextView) itemView.findViewById(R.id.tv_name);
		}
	}

	/**
	 * Raw list of TextIcon entries.
	 */
	private ArrayList items = new ArrayList();
	private Context context;
	private boolean showText = true;
	private boolean isResourceIcon = false;
	/**
	 * A single value shared by all rows and shown only on the selected icon. Binding any
	 * unselected row resets it to 100.
	 */
	private int progress = 100;
	private final RequestManager requestManager;

	public TextIconAdapter(Context context, RequestManager requestManager) {
		this.context = context;
		this.requestManager = requestManager;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@SuppressWarnings("unchecked")
	public void setData(ArrayList datas, int select) {
		items.clear();
		if (null != datas && datas.size() > 0) {
			items.addAll(datas);
		}
		selectedPosition = select;
		notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(TextIconHolder holder, final int position) {
		TextIcon textInf = (TextIcon) items.get(position);
		if (isResourceIcon) {
			// In resource mode the icon string is parsed as an int resource id, so a non-numeric
			// value throws NumberFormatException.
			GlideUtils.loadRoundedResource(requestManager, holder.iconView, Integer.parseInt(textInf.getIcon()));
		} else {
			GlideUtils.loadCoverImage(requestManager, holder.iconView, textInf.getIcon());
		}
		if (showText) {
			holder.nameView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(textInf.getName())) {
				holder.nameView.setText(textInf.getName());
			} else {
				holder.nameView.setText("");
			}
			if (selectedPosition == position) {
				holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				holder.nameView.setTextColor(context.getResources().getColor(R.color.transparent_white));
			}
		} else {
			holder.nameView.setVisibility(View.GONE);
		}
		// A new listener is set on each bind, capturing this row's position. It reports the item's
		// name rather than the item itself.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectItem(position);
				if (listener != null)
					listener.onItemClick(position, ((TextIcon) items.get(position)).getName());
			}
		});
		if (selectedPosition == position) {
			holder.iconView.setProgress(progress);
			holder.iconView.setChecked(true);
		} else {
			// For example, after setItemProgress(2, 40) with row 2 selected, row 2 shows 40 until
			// some unselected row binds and sets the value back to 100.
			progress = 100;
			holder.iconView.setProgress(progress);
			holder.iconView.setChecked(false);
		}
	}

	@Override
	public TextIconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vepub_item_text_icon, parent, false);
		TextIconHolder textIconHolder = new TextIconHolder(view);
		return textIconHolder;
	}

	public void updateItem(int position, TextIcon textIcon) {
		// Positions outside the list are ignored.
		if (position >= 0 && position < items.size()) {
			items.set(position, textIcon);
			notifyItemChanged(position);
		}
	}

	public void selectItem(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}


	/**
	 * Stores the value and rebinds only this row. The value appears only if this row is the
	 * selected one.
	 */
	public void setItemProgress(int position, int prgress) {
		if (position >= 0 && position < items.size()) {
			this.progress = prgress;
			notifyItemChanged(position);
		}
	}

	public void setResourceIconMode(boolean is) {
		// No redraw happens here, so the mode applies to binds that happen later.
		isResourceIcon = is;
	}
}
