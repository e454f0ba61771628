/*
 * Shows one time range per row and lets the user select one of them. A row is visible only while
 * the base class's currentTime falls inside that item's start/end range. Each item view keeps its
 * own click listener in its tag, and binding tells that listener the row's position. A click moves
 * the selection, redraws every row and reports the item to the listener. setData sorts the
 * incoming list first, while setDataUnsorted keeps the caller's order.
 */
package com.dalrivio.publik.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.LogUtil;
import com.dalrivio.publik.R;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.CheckSimpleView;
import com.dalrivio.publik.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubtitleAdapter extends BaseScrollAdapter<WordInfoExt, SubtitleAdapter.ViewHolder> {
	private LayoutInflater inflater;
	private String tag = "SubtitleAdapter";

	public SubtitleAdapter(RequestManager requestManager) {
		// The list starts empty, so getItemCount returns 0 before any setData call.
		items = new ArrayList<>();
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The inflater is created from the first parent's context and reused for every later row.
		if (null == inflater) {
			inflater = LayoutInflater.from(parent.getContext());
		}
		View view = inflater.inflate(R.layout.vepub_item_mo_layout, parent, false);
		// One listener is made per item view and stored as its tag, so onBindViewHolder can point
		// it at whichever position the recycled view now shows.
		ViewClickListener clickListener = new ViewClickListener();
		view.setOnClickListener(clickListener);
		view.setTag(clickListener);
		return new ViewHolder(view);
	}

	public void selectWord(WordInfoExt wordInfo) {
		// The item is found by id, not by reference, and the selection only changes when the index
		// differs from the current one.
		int position = Utils.getIndex(items, wordInfo.getId());
		if (selectedPosition != position) {
			setSelectedPosition(position);
		}
	}

	/**
	 * The position comes from onBindViewHolder via setPosition. Tapping the row that is already
	 * selected does nothing. Any other tap selects the row, redraws all rows and passes the item
	 * to the listener when one is set.
	 */
	public class ViewClickListener extends BaseRVAdapter<ViewHolder>.BaseItemClickListener {
		@Override
		public void onClick(View view) {
			LogUtil.i(tag, "onClick: >>" + position + " " + selectedPosition);
			if (selectedPosition != position) {
				selectedPosition = position;
				notifyDataSetChanged();
				if (null != listener) {
					listener.onItemClick(position, getItem(position));
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@SuppressWarnings("rawtypes")
	public void setData(List datas, int select) {
		items.clear();
		// previousIndices is cleared along with the items so that nothing computed for the old
		// list is carried over.
		previousIndices.clear();
		if (null != datas && datas.size() > 0) {
			// Collections.sort reorders the caller's own list in place, using the elements'
			// natural ordering, before it is copied.
			Collections.sort(datas);
			//noinspection unchecked
			items.addAll(datas);
		}
		// The selection is stored as given and is not checked against the new list size.
		selectedPosition = select;
		notifyDataSetChanged();
	}

	@SuppressWarnings("rawtypes")
	public void setDataUnsorted(List datas, int select) {
		items.clear();
		previousIndices.clear();
		if (null != datas && datas.size() > 0) {
			//noinspection unchecked
			items.addAll(datas);
		}
		selectedPosition = select;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		((ViewClickListener) holder.itemView.getTag()).setPosition(position);
		WordInfoExt wordInfoExt = getItem(position);
		holder.checkView.setChecked(position == selectedPosition);
		// Both bounds are inclusive. For example, with start 1000 and end 2000 the row is shown at
		// currentTime 2000 and hidden at 2001.
		if (wordInfoExt.getStart() > currentTime || wordInfoExt.getEnd() < currentTime) {
			holder.checkView.setBelong(false);
			holder.checkView.setVisibility(View.GONE);

			holder.textView.setVisibility(View.GONE);

		} else {
			holder.textView.setText(wordInfoExt.getText().trim());
			// The length is measured after trimming. "hello" (5 characters) is left-aligned, while
			// "hi" is centred.
			if (holder.textView.getText().length() > 4) {
				holder.textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			} else {
				holder.textView.setGravity(Gravity.CENTER);
			}
			holder.checkView.setBelong(true);
			holder.checkView.setVisibility(View.VISIBLE);

			holder.textView.setVisibility(View.VISIBLE);

		}

	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private CheckSimpleView checkView;
		private ExtTextView textView;

		public ViewHolder(View itemView) {
			super(itemView);
			checkView = (CheckSimpleView) itemView.findViewById(R.id.ivItemImage);
			// Dot drawing is switched on once per holder, not on every bind.
			checkView.setIsDrawDots(true);
			textView = (ExtTextView) itemView.findViewById(R.id.edText);
		}
	}

}
