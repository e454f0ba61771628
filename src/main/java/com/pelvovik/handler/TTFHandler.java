/*
 * Shows a grid of downloadable fonts and reports the one the user picks. The constructor binds a
 * TTFAdapter to the GridView and calls loadTtfList, which fetches the list on a pool thread, or
 * uses an empty list when offline. It then posts MSG_LOAD_DONE, so the default entry is put at
 * index 0 and the adapter is filled on the handler's thread. A click on a downloaded item or on
 * index 0 reports its path through ITTFHandlerListener; any other item starts a download in the
 * adapter. release clears the listener and the handler, and later posts are guarded against a null
 * handler.
 */
package com.pelvovik.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.TTFAdapter;
import com.pelvovik.model.TtfInfo;
import com.dalrivio.camera.ui.CircleProgressBarView;
import com.pelvovik.ui.DownBgView;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.net.TTFUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;

/**
 * 字体选择功能的工具类
 *
 */

public class TTFHandler {

    /**
     * Set from the pool thread in loadTtfList and read in MSG_LOAD_DONE; once loaded, index 0 is
     * always the added default font.
     */
    public ArrayList<TtfInfo> ttfList;// 字体包集合
    public Context context;

    public TTFAdapter adapter;// 字体适配器集合
    public ITTFHandlerListener listener;// 字体选中回调接口
    public GridView gridView;
    public boolean hasFontPath;// 是否指定了字体路径

    public final int MSG_LOAD_DONE = 4;// 请求字体包完成后调用
    public final int MSG_NOTIFY_CHANGED = 5;
    public final int MSG_RESIZE = 6;
    /**
     * Built with the Looper of the thread that runs the constructor, so list filling and grid
     * resizing run on that thread.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DONE:
                    // handler is null after release, so a load that finishes late changes nothing.
                    if (ttfList != null && handler != null) {
                        // 把默认字体放到首位
                        TtfInfo defaultTtf = new TtfInfo();
                        defaultTtf.local_path = context.getString(R.string.default_ttf);
                        defaultTtf.code = "defaultttf";
                        ttfList.add(defaultTtf);
                        // Shifts each entry one place right, over the slot freed by the add; [A,B]
                        // becomes [A,B,D], then [A,A,B], and set(0) gives [D,A,B].
                        for (int i = ttfList.size() - 2; i >= 0; i--) {
                            ttfList.set(i + 1, ttfList.get(i));
                        }
                        ttfList.set(0, defaultTtf);

                        adapter.setList(ttfList);
                        // Dropping a pending resize first means repeated loads cause only one
                        // adapter resize 300 ms later.
                        handler.removeMessages(MSG_RESIZE);
                        handler.sendEmptyMessageDelayed(MSG_RESIZE, 300);
                        if (resizeOnLoad)
                            updateGridLayout();
                    }
                    break;
                case MSG_NOTIFY_CHANGED:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_RESIZE:
                    adapter.updateGridView(gridView);
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage.
            return false;
        }
    });
    public String fontPath;

    public interface ITTFHandlerListener {
        public void onFontSelected(String tff_path, int position);
    }

    /**
     * notMax is kept as resizeOnLoad, which decides whether the grid is re-laid out after loading;
     * an empty fontPath makes hasFontPath false.
     */
    public TTFHandler(GridView gridView, ITTFHandlerListener listener,
                      boolean notMax, String fontPath) {
        context = gridView.getContext();
        this.listener = listener;
        this.gridView = gridView;
        this.fontPath = fontPath;
        hasFontPath = !TextUtils.isEmpty(fontPath);
        resizeOnLoad = notMax;
        adapter = new TTFAdapter(context, hasFontPath,
                Glide.v(context));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                handleItemClick(parent, view, position);
            }
        });
        loadTtfList();
    }

    public final void handleItemClick(AdapterView<?> parent, View view, int position) {
        TtfInfo ttfInfo = adapter.getItem(position);
        // Index 0 is the default font added on load and needs no download.
        if (ttfInfo.isdownloaded() || position == 0) {
            listener.onFontSelected(ttfInfo.local_path, position);
            adapter.setChecked(position);
        } else {
            final ImageView imageView = (ImageView) Utils.findView(view, R.id.ttf_state);
            final DownBgView downBgView = (DownBgView) Utils.findView(view,
                    R.id.down_bg);
            final CircleProgressBarView progressBar = (CircleProgressBarView) Utils.findView(view,
                    R.id.ttf_pbar);
            // The download needs the state icon and the progress bar of the clicked cell; without
            // them the user sees an error and nothing starts.
            if (null == imageView || null == progressBar) {
                Utils.showAlertResId(parent.getContext(),
                        R.string.download_error);
                return;
            }
            adapter.download(position,
                    imageView, downBgView, progressBar);
        }
    }

    /**
     * Pending messages and delayed runnables are dropped before the handler is nulled.
     */
    public void release() {
        adapter.recycle();
        listener = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }


    }

    public boolean resizeOnLoad;

    public void loadTtfList() {

        // Loads only while the adapter holds no item or just one, so a filled list is not fetched
        // again.
        int count = adapter.getCount();
        if (count != 0 && count != 1)
            return;

        int typeNet = CoreUtils.checkNetworkInfo(gridView
                .getContext().getApplicationContext());
        // A network type of 0 ends the load at once with an empty list, so only the default font
        // is shown.
        if (0 == typeNet) {
            Utils.showAlertResId(gridView.getContext(),
                    R.string.please_check_network);
            ttfList = new ArrayList<TtfInfo>();
            handler.removeMessages(MSG_LOAD_DONE);
            handler.sendEmptyMessage(MSG_LOAD_DONE);
        } else {
            ThreadPoolUtils.execute(() -> {
                ttfList = TTFUtils.getTtfList(fontPath,
                        "font_family_2");
                // Reads the field once, because release may null it on another thread between the
                // check and the send.
                Handler h = handler;
                if (h == null)
                    return;
                h.removeMessages(MSG_LOAD_DONE);
                h.sendEmptyMessage(MSG_LOAD_DONE);
            });
        }
    }

    public void selectItem(int pos) {
        adapter.setChecked(pos);
    }

    /**
     * Runs 1000 ms after the call. It sets a column count and a total width that lay the items out
     * in two rows, each column half the screen wide.
     */
    public final void updateGridLayout() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics dm = CoreUtils.getMetrics(context);
                int itemCount = adapter.getCount();
                int extra = itemCount % 2;
                // Rounds up: 5 items give row 3 and, on a 1080 px screen, 540 px columns, a 1620
                // px width and 3 columns.
                int row = itemCount / 2;
                if (extra != 0) row = row + 1;
                int item_width = dm.widthPixels / 2;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(row * item_width, LinearLayout.LayoutParams.FILL_PARENT);
                gridView.setLayoutParams(params);
                gridView.setColumnWidth(item_width);
                gridView.setStretchMode(GridView.NO_STRETCH);
                gridView.setNumColumns(row);
            }
        }, 1000);

    }

}
