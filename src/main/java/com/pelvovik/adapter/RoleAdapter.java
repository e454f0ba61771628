/*
 * Lists covers, each with a 1-based number, an image and a name. In choose mode each cover's own
 * isChoose flag marks it as checked and every tap is reported. Otherwise there is a single
 * selection held in selectedPosition, and a tap on the row already selected is ignored. As in the
 * preset list, one listener per row view is kept as its tag, and each bind updates its position.
 * setCovers clears the selection, and itemClickListener must be set before any tap because
 * onMultiClick calls it without a check.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.CoverInfo;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;

import java.util.ArrayList;

/**
 * 角色(封面)列表适配器
 */
public class RoleAdapter extends BaseRVAdapter<RoleAdapter.RoleHolder>{
	public final ArrayList<CoverInfo> covers = new ArrayList<>();
	public final RequestManager requestManager;
	/**
	 * Fixed at construction; the one-argument constructor sets it to false.
	 */
	public final boolean chooseMode;
	//是否隐藏名字
	public boolean hideName = false;

	public RoleAdapter(RequestManager requestManager) {
		this.requestManager = requestManager;
		chooseMode = false;
	}

	/**
	 * @param chooseMode 是否带打钩选择
	 */
	public RoleAdapter(RequestManager requestManager, boolean chooseMode) {
		this.requestManager = requestManager;
		this.chooseMode = chooseMode;
	}

	@Override
	public int getItemCount() {
		return covers.size();
	}

	public void setCovers(ArrayList<CoverInfo> covers) {
		this.covers.clear();
		// The selection is cleared each time the list is replaced, even for the same covers.
		selectedPosition = -1;
		if (covers != null && covers.size() > 0) {
			this.covers.addAll(covers);
		}
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RoleHolder holder, int position) {
		((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
		// Displayed numbering starts at 1: row 0 shows "1".
		holder.positionView.setText(String.valueOf(position + 1));
		CoverInfo coverInfo = covers.get(position);
		GlideUtils.loadImageDefault(requestManager, holder.coverView, coverInfo.getPath());
		holder.nameView.setText(coverInfo.getName());

		if (chooseMode) {
			holder.coverView.setChecked(coverInfo.isChoose());
			holder.nameView.setSelected(coverInfo.isChoose());
		} else {
			holder.coverView.setChecked(position == selectedPosition);
			holder.nameView.setSelected(position == selectedPosition);
		}

		//判断是否隐藏名字
		if (hideName) {
			holder.nameView.setVisibility(View.GONE);
		} else {
			holder.nameView.setVisibility(View.VISIBLE);
		}
	}

	@NonNull
	@Override
	public RoleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_role,
				parent, false);
		RoleHolder holder = new RoleHolder(itemView);

		BaseItemClickListener itemClickListener = new BaseItemClickListener() {
			@Override
			@SuppressLint("NotifyDataSetChanged")
			public void onMultiClick(View v) {
				// In single-selection mode a repeat tap on the selected row does nothing; choose
				// mode always passes.
				if (selectedPosition != position
						|| chooseMode) {
					// The assignment inside the call stores the new selection before the listener
					// receives it.
					RoleAdapter.this.itemClickListener
							.onItemClick(selectedPosition = position, covers.get(position));
					notifyDataSetChanged();
				}
			}
		};
		holder.itemView.setOnClickListener(itemClickListener);
		holder.itemView.setTag(itemClickListener);
		return holder;
	}

	//设置是否隐藏名字
	public void setHideName(boolean hideName) {
		this.hideName = hideName;
	}

	public static class RoleHolder extends RecyclerView.ViewHolder{
		public TextView nameView;
		public TextView positionView;
		public ExtRoundRectSimpleDraweeView coverView;

		public RoleHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.tv_name);
			positionView = (TextView) itemView.findViewById(R.id.tvPosition);
			coverView = (ExtRoundRectSimpleDraweeView) itemView.findViewById(R.id.iv_icon);
			// Called once per holder, when the view is created.
			coverView.setBackground(true);
		}
	}
}
