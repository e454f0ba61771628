/*
 * Lists fonts and downloads any font that is not yet local when its row is tapped. A tap goes to
 * the row's onDownLoadListener, which either calls startDownload or reports the row to the
 * listener. startDownload records a LineProgress in progressMap under the font's id. The download
 * callbacks update or remove that entry and redraw, and bindItem reads the same map to choose
 * between a progress ring and a download icon. When a download finishes, the font path is resolved
 * (unzipping archives first), saved through TTFData and, if the id is still tracked, selected and
 * reported. Row 0 is special: it shows its localPath as a title and is never downloaded.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.dalrivio.publik.R;
import com.dalrivio.publik.database.TTFData;
import com.pelvovik.model.TtfInfo;
import com.dalrivio.publik.net.TTFUtils;
import com.dalrivio.camera.ui.CircleProgressBarView;
import com.pelvovik.ui.DownBgView;
import com.pelvovik.ui.ExtListItemStyle;
import com.dalrivio.publik.utils.PathUtils;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 字体 适配器
 */

public class TTFAdapter extends BaseRVAdapter<TTFAdapter.ViewHolder> {
	public static class ViewHolder extends RecyclerView.ViewHolder {
		private TextView titleView;
		private ImageView imageView;
		private ImageView stateView;
		private ExtListItemStyle styleView;
		private DownBgView downBgView;
		private CircleProgressBarView progressView;

		/**
		 * With fullWidth set, the inflated row's width is forced to MATCH_PARENT. This relies on
		 * the layout params that inflate(…, parent, false) attaches.
		 */
		public ViewHolder(View itemView, boolean fullWidth) {
			super(itemView);
			if (fullWidth) {
				ViewGroup.LayoutParams lp = itemView.getLayoutParams();
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				itemView.setLayoutParams(lp);
			}

			titleView = (TextView) Utils.findView(itemView, R.id.ttf_tv);
			imageView = (ImageView) Utils.findView(itemView, R.id.ttf_img);
			stateView = (ImageView) Utils.findView(itemView, R.id.ttf_state);
			progressView = (CircleProgressBarView) Utils.findView(itemView, R.id.ttf_pbar);
			styleView = (ExtListItemStyle) Utils.findView(itemView, R.id.bg_style);
			downBgView = (DownBgView) Utils.findView(itemView, R.id.down_bg);
		}

	}

	/**
	 * Raw list of TtfInfo, read back through getItem's cast.
	 */
	private ArrayList items = new ArrayList();
	private boolean isHighDensity = false;
	private boolean zipMode = false;
	private boolean fullWidth = false;
	/**
	 * This is the highlighted row used by bindItem. selectItem sets it, and so does a tracked
	 * download when it finishes.
	 */
	public int selectedPosition3 = 0;
	private int normalTextColor;
	private int selectedTextColor;

	public void selectItem(int position) {
		selectedPosition3 = position;
		notifyDataSetChanged();
	}

	/**
	 * One instance exists per item view. bindItem refreshes its position and target views through
	 * setViewInfo, because recycling changes which row the view shows.
	 */
	public class onDownLoadListener implements View.OnClickListener {
		private int position;
		private ImageView imageView;
		private DownBgView downBgView;
		private CircleProgressBarView progressView;

		private onDownLoadListener() {
		}

		public void setViewInfo(int position, ImageView imageView, DownBgView downBgView, CircleProgressBarView progressBarView) {
			this.position = position;
			this.imageView = imageView;
			this.progressView = progressBarView;
			this.downBgView = downBgView;
		}

		@Override
		public void onClick(View v) {
			// Row 0 is never downloaded. A font that is not yet downloaded starts downloading, and
			// anything else is reported as a selection.
			if (!getItem(position).isDownloaded() && position != 0) {
				startDownload(position, imageView, downBgView, progressView);
			} else {
				//选中
				listener.onItemClick(position, getItem(position));
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private SparseArray progressMap = new SparseArray();

	public void cancelAllDownloads() {
		// The map is cleared before cancelling, so callbacks that still arrive see their ids as
		// untracked.
		if (progressMap != null && progressMap.size() > 0) {
			progressMap.clear();
			DownLoadUtils.forceCancelAll();
		}
	}

	public void startDownload(final int position, final ImageView imageView, final DownBgView downBgView,
	                          final CircleProgressBarView progressBarView) {
		// A new download starts only while at most 3 are tracked, so up to four can run at once.
		// With four in flight, size() is 4 and the tap is silently ignored.
		if (progressMap.size() <= 3) {
			// A result of 0 from checkNetworkInfo is treated as no network. When context is null,
			// the check is skipped.
			if (context != null && CoreUtils.checkNetworkInfo(context) == 0) {
				Utils.showToast(context, R.string.please_check_network);
				return;
			}
			final TtfInfo info = getItem(position);
			if (info.isDownloaded()) {
				return;
			}

			LogUtil.i(tag, "onDown: " + info);

			// Archive URLs (containing ".zip" or "zipp") go to a temp file named temp_<code>, with
			// extension "zip" in zip mode and "zipp" otherwise. Any other URL is written straight
			// to <ttfPath>/<code>.ttf. Finished later tells the two cases apart by whether the
			// path ends in "ttf".
			String destFile = info.url.contains(".zip") || info.url.contains("zipp")
					? PathUtils.getTempFileNameForSdcard("temp_" + info.code, zipMode ? "zip" : "zipp")
					: new File(PathUtils.getTtfPath(), info.code + ".ttf").getAbsolutePath();

			new DownLoadUtils(context,
					info.id, info.url, destFile).DownFile(new IDownListener() {
				@Override
				public void onProgress(long downFileID, int process) {
					LogUtil.i(tag, "onProgress:" + downFileID + " >" + process);

					// The long download id is narrowed to int to match the info.id key used by
					// put. Progress for ids no longer in the map is dropped.
					LineProgress lineProgress = (LineProgress) progressMap.get((int) downFileID);
					if (lineProgress != null) {
						lineProgress.setProgress(process);

						// A non-empty payload makes RecyclerView rebind the same holder through
						// the payload overload, which goes straight to bindItem. The position is
						// the one captured when the download started.
						notifyItemChanged(position, "" + position);
						lineProgress.setProgress(process);
					}
				}

				@Override
				public void Canceled(long downFileID) {
					// Removing the entry makes bindItem show the download icon again for that
					// font.
					progressMap.remove((int) downFileID);
					notifyDataSetChanged();
				}

				@Override
				public void Finished(long downFileID, String filePath) {
					LogUtil.i(tag, "Finished:" + downFileID + " >" + filePath + " >" + context);
					// Ids no longer tracked (cancelled, or dropped by setItems) keep the file but do
					// not select or report their position, which may now belong to another item.
					boolean tracked = progressMap.get((int) downFileID) != null;

					// A direct download already ends in "ttf". Anything else is treated as an
					// archive to unpack into the ttf directory.
					if (filePath.endsWith("ttf")) {
						info.localPath = filePath;
					} else {
						try {
							String destDirectory = PathUtils.getTtfPath();
							String resDir = FileUtils.unzip(filePath, destDirectory);
							// The archive is expected to contain <code>.ttf. If it does not, the
							// first file whose lowercased path ends in "ttf" is used, in whatever
							// order listFiles returns. If none matches, the guessed path is kept.
							info.localPath = new File(resDir, info.code + ".ttf").getAbsolutePath();
							if (!FileUtils.isExist(info.localPath)) {
								File file = new File(resDir);
								File[] files = file.listFiles(new FileFilter() {
									@Override
									public boolean accept(File file) {
										return file.getAbsolutePath().toLowerCase().endsWith("ttf");
									}
								});
								if (null != files) {
									if (files.length > 0) {
										info.localPath = files[0].getAbsolutePath();
									}
								}
							}
						} catch (IOException e) {
							// When unzipping fails, tracking is dropped and the list redrawn, so
							// nothing is persisted or selected.
							e.printStackTrace();
							progressMap.remove((int) downFileID);
							notifyDataSetChanged();
							return;
						}
					}
					// Persisted only when the font path was resolved; a failed unzip returns above.
					TTFData.getInstance().replace(info);
					if (tracked) {
						selectedPosition3 = position;
					}

					notifyDataSetChanged();
					progressMap.remove((int) downFileID);

					if (tracked) {
						listener.onItemClick(position, getItem(position));
					}
				}

				@Override
				public void onFailed(long downFileID, int reason) {
					progressMap.remove((int) downFileID);
					notifyDataSetChanged();
				}

			});
			// The entry is added after DownFile is called, keyed the same way as the callbacks
			// look it up.
			progressMap.put(info.id, new LineProgress(position, 0));
			// The passed views are switched to the progress state at once, without waiting for a
			// rebind.
			if (imageView != null) {
				imageView.setVisibility(View.GONE);
			}

			if (null != downBgView) downBgView.setVisibility(View.GONE);

			if (null != progressBarView) {
				progressBarView.setVisibility(View.VISIBLE);
				progressBarView.setProgress(0);
			}
		}
	}


	@SuppressWarnings("rawtypes")
	public class LineProgress {
		@SuppressWarnings("unused")
		private int position;
		private int progress;

		@SuppressWarnings("rawtypes")
		public LineProgress(int pos, int pro) {
			position = pos;
			progress = pro;
		}

		public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}

		@Override
		public String toString() {
			return "LineProgress [position=" + position + ", progress="
					+ progress + "]";
		}
	}

	/**
	 * Colours and the density flag are resolved once from the given context. The inflater made
	 * here serves every onCreateViewHolder call.
	 */
	public TTFAdapter(Context context, boolean fromZip, RequestManager requestManager, boolean fullWidth) {
		this.zipMode = fromZip;
		this.fullWidth = fullWidth;
		this.requestManager = requestManager;
		this.context = context;
		items.clear();
		inflater = LayoutInflater.from(this.context);
		normalTextColor = this.context.getResources().getColor(R.color.transparent_white);
		selectedTextColor = this.context.getResources().getColor(R.color.theme_color);
		isHighDensity = TTFUtils.isHighDensity(this.context);

		selectedBgColor = ContextCompat.getColor(this.context, R.color.vepub_fragment_titlebar_bg);
		normalBgColor = ContextCompat.getColor(this.context, R.color.vepub_bg_gray);

	}

	private Context context;
	private String tag = "TTFAdapter";
	private LayoutInflater inflater;
	private final int selectedBgColor;
	private final int normalBgColor;
	private final RequestManager requestManager;

	@Override
	public int getItemCount() {
		return items.size();
	}

	public TtfInfo getItem(int position) {
		// Unchecked cast. An out-of-range position throws from ArrayList.get.
		return (TtfInfo) items.get(position);
	}

	@SuppressWarnings("unchecked")
	public void setItems(ArrayList item) {
		items.clear();
		items.addAll(item);
		progressMap.clear();
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position, List payloads) {
		// Partial updates from onProgress take this path. Full binds go through super, which ends
		// in the two-argument onBindViewHolder.
		if (payloads != null && !payloads.isEmpty()) {
			bindItem(holder, position);
		} else {
			super.onBindViewHolder(holder, position, payloads);
		}
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		bindItem(holder, position);
	}

	private void bindItem(final ViewHolder holder, final int position) {
		((onDownLoadListener) holder.itemView.getTag()).setViewInfo(position, holder.stateView, holder.downBgView, holder.progressView);

		final TtfInfo info = getItem(position);
		// 标题和图标
		if (position == 0) {
			holder.titleView.setVisibility(View.VISIBLE);
			holder.titleView.setText(info.localPath);
			holder.imageView.setVisibility(View.GONE);
		} else {
			holder.titleView.setText("");
			holder.titleView.setVisibility(View.GONE);

			holder.imageView.setVisibility(View.VISIBLE);
			// In zip mode the cover is loaded without checking that it exists. Otherwise it is
			// loaded only if the file exists, and the Glide request is cleared so a recycled view
			// does not keep the previous row's image.
			if (zipMode) {
				loadCover(holder.imageView, info.cover);
			} else if (FileUtils.isExist(info.cover)) {
				loadCover(holder.imageView, info.cover);
			} else {
				requestManager.clear(holder.imageView);
				holder.imageView.setImageDrawable(null);
			}
		}
		// 文字颜色状态
		holder.titleView.setTextColor(normalTextColor);

		// State views are reset on every bind because holders are recycled between rows.
		holder.stateView.setVisibility(View.GONE);
		holder.downBgView.setVisibility(View.GONE);

		holder.styleView.setSelected(selectedPosition3 == position);
		holder.styleView.setBackColor(normalBgColor);

		// 下载状态
		if (!info.isDownloaded() && position != 0) {
			@SuppressWarnings("unchecked")
			LineProgress lineProgress = ((LineProgress) progressMap.get(info.id));
			if (lineProgress != null) {
				holder.stateView.setVisibility(View.GONE);
				holder.downBgView.setVisibility(View.GONE);
				holder.progressView.setVisibility(View.VISIBLE);
				holder.progressView.setProgress(lineProgress.getProgress());
			} else {
				holder.stateView.setImageResource(R.drawable.vepub_down);
				holder.stateView.setVisibility(View.VISIBLE);
				holder.downBgView.setVisibility(View.VISIBLE);
				holder.progressView.setVisibility(View.GONE);
			}
		} else {
			holder.progressView.setVisibility(View.GONE);
			// For the selected downloaded row, row 0 in non-zip mode gets the selected title
			// colour. In zip mode the check icon is assigned. Non-zip rows without a cover file
			// load a "selected" icon derived from the font path, and every selected row gets the
			// selected background.
			if (selectedPosition3 == position) {
				if (position == 0) {
					if (!zipMode) {
						holder.titleView.setTextColor(selectedTextColor);
					} else {
						holder.stateView.setVisibility(View.GONE);
						holder.downBgView.setVisibility(View.GONE);
						holder.stateView.setImageResource(R.drawable.vepub_public_menu_sure);
					}
				} else {
					holder.stateView.setVisibility(View.GONE);
					holder.downBgView.setVisibility(View.GONE);
					if (!zipMode) {
						if (!FileUtils.isExist(info.cover)) {
							loadSelectedIcon(info.localPath, info.code, holder.imageView);
						}
					} else {
						holder.stateView.setImageResource(R.drawable.vepub_public_menu_sure);
					}
				}
				holder.styleView.setBackColor(selectedBgColor);
			}
		}
	}

	// 加载预览图
	private void loadCover(ImageView iconView, String fileName) {
		GlideUtils.loadPlaceholderImage(requestManager, iconView, fileName, true, 348, 67, 2);
	}

	// 通过文件路径名来拼凑图标路径
	private void loadSelectedIcon(String text, String icon, ImageView iconView) {
		String iconPath = isHighDensity ? (text.substring(0, text.lastIndexOf("/")) + "/selected/icon_2_" + icon
				+ "_s_@3x.png") : (text.substring(0, text.lastIndexOf("/")) + "/selected/icon_2_" + icon
				+ "_s_@2x.png");
		loadCover(iconView, iconPath);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.vepub_item_ttf_layout, parent, false);
		ViewHolder vh = new ViewHolder(view, fullWidth);
		// The listener is created without a position and stored as the view tag; bindItem fills it
		// in.
		onDownLoadListener listener = new onDownLoadListener();
		vh.itemView.setOnClickListener(listener);
		vh.itemView.setTag(listener);
		return vh;
	}
}
