/*
 * Binds a grid of gallery media items, where a null entry is a placeholder cell that shows the
 * word layout instead of a thumbnail. setItems fills the list and puts that null at index 0 when
 * the adapter listener enables swipe and the adapter is not in single mode, which is why
 * getMediaCount subtracts one. On pads, a thumbnail tap selects the row and a tap on the selected
 * icon clears it; both update selectedPosition and redraw every row. On other devices a tap on the
 * preview frame is reported only after checkItemSupported passes. setAdapterListener must be
 * called before setItems or binding, because both call adapterListener without a null check.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.ImageItem;
import com.pelvovik.ui.ExtImageView;
import com.pelvovik.ui.ExtPreviewFrameLayout;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.VideoHelper;
import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.gallery.IVideo;
import com.dalrivio.api.manager.ChangeLanguageHelper;

import java.util.ArrayList;
import java.util.List;

/*
* 多列表适配器 MediaListAdapter
* */
public class MediaListAdapters extends BaseRVAdapter<MediaListAdapters.MediaHolder> {
	/**
	 * Backing list, which may hold a null at index 0 as the placeholder; getItem then returns null
	 * and binding shows the word layout for that row.
	 */
	public ArrayList<ImageItem> items;
	public GalleryImageFetcher imageFetcher;
	public MediaListAdapter.ClickListener clickListener;
	public MediaListAdapter.IAdapterListener adapterListener;
	public final Context context;
	public final boolean singleMode;
	/**
	 * Read once from the SDK UI config; only the value 3 turns on the WebM check in
	 * checkItemSupported.
	 */
	public final int editMode;
	public final boolean isPad;//是否是平板
	public final boolean isEnglish;//是否是英文

	/**
	 *
	 * @param context 上下文对象
	 * @param fetcher 图片加载器
	 * @param singleMode 是否是单个项目模式[true:单个,false:多个]
	 */
	public MediaListAdapters(Context context, GalleryImageFetcher fetcher, boolean singleMode) {
		this.context = context;
		imageFetcher = fetcher;
		items = new ArrayList<>();
		this.singleMode = singleMode;
		// These values are read once here, so a later change to the SDK UI config or to the app
		// language does not reach an existing adapter.
		this.editMode = SdkEntry.getSdkService().getUIConfig().getEditMode();
		isPad = SdkEntry.getSdkService().getUIConfig().isPad();
		isEnglish = ChangeLanguageHelper.isEn(context);
	}

	@NonNull
	@Override
	public MediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.select_photo_list_items, parent, false);
		MediaHolder holder = new MediaHolder(convertView);
		return holder;
	}


	@Override
	public void onBindViewHolder(@NonNull MediaHolder holder, int position) {
		// The listeners capture the position from this bind, so a click reports the index the row
		// had when it was last bound.
		final int itemPosition = position;
		holder.addButton.setRepeatClickIntervalTime(800);
		if (isEnglish) {//英文语言使用英文对应的图片
			holder.wordPadIcon.setImageResource(R.drawable.word_broad_en);
		}
		// The add button reports onItemDelete for this row.
		holder.addButton.setOnClickListener(v -> {
			if (adapterListener != null) {
				adapterListener.onItemDelete(itemPosition);
			}
		});

		// On pads the selected icon and the thumbnail get the handlers, and the highlight is
		// applied on a full bind too; on phones only the preview frame reacts, and it goes through
		// the support check.
		if (isPad) {
			holder.selectedIcon.setOnClickListener(v -> clearSelection(itemPosition, v));
			holder.thumbnail.setOnClickListener(v -> selectItem(itemPosition, v));
			holder.thumbnail.setOnLongClickListener(v -> onItemLongClick(holder, itemPosition, v));
			updateSelectedBackground(holder, position);
		} else {
			holder.previewFrame.setOnClickListener(v -> onItemClick(itemPosition, v));
		}

		ImageItem item = getItem(itemPosition);
		// Shown only when the listener says items are selectable; the placeholder branch below
		// hides it again.
		holder.addButton.setVisibility(adapterListener.isSelectable() ? View.VISIBLE : View.GONE);
		if (item != null) {
			holder.wordLayout.setVisibility(View.GONE);
			if (item.image.isValid()) {
				if (imageFetcher != null) {
					// The tag records the image last bound to this thumbnail and is written only
					// when it differs from the current image.
					if (item.image.equals(holder.thumbnail.getTag())) {
						imageFetcher.loadImage(item.image, holder.thumbnail);
					} else {
						imageFetcher.loadImage(item.image, holder.thumbnail);
						holder.thumbnail.setTag(item.image);
					}
				}
			} else {
				// An invalid item gets a failure drawable, with the video variant when the image
				// implements IVideo.
				if (item.image instanceof IVideo)
					holder.thumbnail.setImageResource(R.drawable.gallery_video_failed);
				else
					holder.thumbnail.setImageResource(R.drawable.gallery_image_failed);
			}

			if (item.image instanceof IVideo) {
				holder.addButton.setBackgroundResource(R.drawable.select_video);
				holder.durationText.setVisibility(View.VISIBLE);
				// The IVideo duration is cast to int before formatting.
				holder.durationText.setText(DateTimeUtils.formatDuration((int) ((IVideo) item.image).getDuration()));
			} else {
				holder.addButton.setBackgroundResource(R.drawable.select_image);
				holder.durationText.setVisibility(View.GONE);
				// Cleared so a recycled holder does not keep the previous video's duration text.
				holder.durationText.setText(null);
			}
		} else {
			holder.wordLayout.setVisibility(View.VISIBLE);
			// 如果没有数据绑定，隐藏+号添加按钮
			holder.addButton.setVisibility(View.GONE);
			holder.durationText.setVisibility(View.GONE);

		}
	}

	@Override
	public void onBindViewHolder(@NonNull MediaHolder holder, int position, @NonNull List<Object> payloads) {
		// Any non-empty payload is treated as a selection-only change, so only the background is
		// refreshed and the image is not reloaded; an empty list falls back to the full bind
		// through super.
		if (payloads != null && payloads.size() > 0) {
			updateSelectedBackground(holder, position);
		} else {
			super.onBindViewHolder(holder, position, payloads);
		}
	}

	//更新背景
	public final void updateSelectedBackground(MediaHolder holder, int position) {
		// Does nothing on phones; on pads the selected row gets text_p and every other row gets
		// pad_bg_color.
		if (isPad) {
			if (selectedPosition == position) {
				holder.extDraw.setBackgroundResource(R.color.text_p);
			} else {
				holder.extDraw.setBackgroundResource(R.color.pad_bg_color);
			}
		}
	}

	//清除选中
	private void clearSelection(int itemPosition, View v) {
		// -1 means no row is selected, so no row is highlighted after the redraw.
		selectedPosition = -1;
		if (clickListener != null) {
			clickListener.onItemSelected(itemPosition, false);
		}
		// The whole list is redrawn because the previously highlighted row is not tracked
		// separately.
		notifyDataSetChanged();
	}

	//选中item
	private void selectItem(int itemPosition, View v) {
		selectedPosition = itemPosition;
		if (clickListener != null) {
			clickListener.onItemSelected(itemPosition, true);
		}
		notifyDataSetChanged();
	}

	/**
	 * Clears the selection and puts a touch listener on the thumbnail that reports only the first
	 * touch after the long press, along with the thumbnail's window position. Each long press
	 * installs a fresh listener, so firstTouch starts over. Returning false leaves the long click
	 * unconsumed.
	 */
	public final boolean onItemLongClick(MediaHolder holder, int position, View v) {
		selectedPosition = -1;
		v.setOnTouchListener(new View.OnTouchListener() {
			private boolean firstTouch = true;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getLocationInWindow fills index 0 with x and index 1 with y.
				int[] location = new int[2];
				holder.thumbnail.getLocationInWindow(location);
				if (clickListener != null && firstTouch) {
					firstTouch = false;
					clickListener.onItemTouch(position, event, location);
					notifyDataSetChanged();
				}
				// Returning false lets each touch event continue to the view's normal handling.
				return false;
			}
		});
		return false;
	}

	public final void onItemClick(int position, View v) {
		//点击后,需要检测是否支持
		if (checkItemSupported(v.getContext(), position)) {
			if (clickListener != null) {
				clickListener.onItemSelected(position, false);
			}
		}
	}

	//检测是否支持,不支持时需要提示
	public final boolean checkItemSupported(Context context, int position) {
		// true means the item may be used. Only in edit mode 3 is a WebM video rejected, and then
		// an alert names the speed function.
		boolean isFilter = true;
		if (editMode == 3) {
			final ImageItem item = getItem(position);
			if (item != null && item.image != null && VideoHelper.isWebm(item.image.getMimeType())) {
				isFilter = false;
				Utils.showAlert(context, context.getString(
						R.string.vemultitrack_video_not_support_function,
						context.getString(R.string.edit_menu_speed)));
			}
		}
		return isFilter;
	}


	@Override
	public int getItemCount() {
		return items.size();
	}

	//获取素材的数量
	public int getMediaCount() {
		// 返回真实的数量
		if (items != null)
			return (!items.isEmpty() && items.get(0) == null) ? items.size() - 1 : items.size();
		return 0;
	}

	/**
	 * Returns the item at the specified position.
	 *
	 * @param position The position of the item within the adapter's data set.
	 * @return item at the specified position
	 */
	public ImageItem getItem(final int position) {
		if (items != null) {
			// There is no bounds check, so a position outside the list throws
			// IndexOutOfBoundsException.
			return items.get(position);
		}
		return null;
	}

	public void setClickListener(MediaListAdapter.ClickListener listener) {
		clickListener = listener;
	}

	public void setItems(ArrayList<ImageItem> items) {
		// The elements are copied into the adapter's own list, so a later change to the caller's
		// list is not seen until setItems is called again.
		this.items.clear();
		if (adapterListener.isSwipeEnabled() && !singleMode) {
			this.items.add(null); //增加占位，第0位是占位
		}
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void releaseFetcher() {
		// Once this is null, bound rows stop loading thumbnails, because binding checks the
		// fetcher first.
		imageFetcher = null;
	}

	public void setAdapterListener(MediaListAdapter.IAdapterListener adapterListener) {
		this.adapterListener = adapterListener;
	}

	/**
	 * An inner class because it reads the adapter's isPad and context.
	 */
	public class MediaHolder extends RecyclerView.ViewHolder {
		public ExtImageView addButton;
		public TextView durationText;
		public ImageView thumbnail;
		public ExtPreviewFrameLayout previewFrame;
		public ImageView selectedIcon;
		public ImageView extDraw;
		public LinearLayout wordLayout;
		public ImageView wordPadIcon;
		public RelativeLayout numLayout;
		public TextView numText;

		public MediaHolder(@NonNull View convertView) {
			super(convertView);
			previewFrame = convertView.findViewById(R.id.paint_view);
			// An aspect ratio of 1 keeps every cell square.
			previewFrame.setAspectRatio(1);
			previewFrame.setRepeatClickIntervalTime(50);//设置点击时间为50ms
			thumbnail = convertView.findViewById(R.id.ivPhotoListThumbnail);
			extDraw = convertView.findViewById(R.id.extDraw);
			selectedIcon = convertView.findViewById(R.id.selected);
			// The selection icon is used only on pads.
			if (!isPad)
				selectedIcon.setVisibility(View.GONE);
			addButton = convertView.findViewById(R.id.part_add);
			durationText = convertView.findViewById(R.id.ivVideoDur); //视频时长
			wordPadIcon = convertView.findViewById(R.id.iv_word_pad);
			if (ChangeLanguageHelper.isEn(context)) {//英文语言使用英文对应的图片
				wordPadIcon.setImageResource(R.drawable.word_broad_en);
			}
			numText = convertView.findViewById(R.id.tv_num);
			numLayout = convertView.findViewById(R.id.rl_num);
			wordLayout = convertView.findViewById(R.id.rl_word);
		}
	}
}
