/*
 * Shows a paged list of online audio entries fetched through CloudFragmentModel, with
 * pull-to-refresh and load-more on a MyRefreshLayout. Model callbacks append each page to
 * webMusicList and post message 3 to the handler, which either fetches another page or rebuilds
 * the list. populateMusicList turns webMusicList into adapter tree nodes and posts messages 1 and
 * 2 to reset and rebind the adapter. The refresh listeners, the model callback and the handler all
 * share currentPage, totalPages and reloadPending. setRequestParams must run before the view is
 * created, because creating the view issues the first request.
 */
package com.dalrivio.publik.fragment.music;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.MyMusicAdapter;
import com.dalrivio.publik.fragment.BaseV4Fragment;
import com.dalrivio.publik.fragment.SoundSelectionFragment;
import com.dalrivio.publik.model.MyMusicInfo;
import com.pelvovik.model.WebMusicInfo;
import com.dalrivio.publik.mvp.model.CloudFragmentModel;
import com.dalrivio.publik.ui.MyRefreshLayout;
import com.pelvovik.utils.SysAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudSoundFragmentNew extends BaseV4Fragment {
    public SoundSelectionFragment.OnSelectionListener selectionListener;
    public MyMusicAdapter adapter;
    public ListView listView;
    public CloudFragmentModel model;
    public String keyword;
    public String category;
    /**
     * Page last requested or reported by the model, starting at 1; compared with totalPages to
     * decide whether another page exists.
     */
    public int currentPage;
    public int totalPages;
    public LoadingListener loadingListener;
    /**
     * Adapter nodes rebuilt from webMusicList by each populateMusicList call and handed to the
     * adapter by message 2.
     */
    public ArrayList treeNodes = new ArrayList();
    /**
     * Passed to the adapter with the nodes; message 2 resets it to empty when it names a file that
     * no longer exists.
     */
    public String localPath = "";
    public MyRefreshLayout refreshLayout;
    public RelativeLayout loadingView;
    public String mediaType = "audio";
    public TextView backView;
    public TextView cancelView;
    public TextView titleView;
    /**
     * Holds WebMusicInfo entries from every loaded page; only pull-to-refresh clears it.
     */
    public ArrayList webMusicList = new ArrayList();
    /**
     * True at first load and after each pull-to-refresh; while true, message 3 fetches the next
     * page at once instead of showing results, so the first display can cover two pages.
     */
    public boolean reloadPending = true;
    public int rowStart = 0;
    public int rowIndex = 0;
    public final int MSG_START = 1;
    public final int MSG_UPDATE = 2;
    public final int MSG_FINISH = 3;
    /**
     * Makes message 2 report completion only once per instance, the first time a non-empty list is
     * bound.
     */
    public boolean completeNotified = true;
    /**
     * Each case returns early when the activity is destroyed. Example for message 3: after page 1
     * reports totalPages 3 with reloadPending true, currentPage becomes 2 and page 2 is requested.
     * When page 2 arrives, reloadPending is false, so pages 1 and 2 are shown, and load-more stays
     * offered because 3 > 2.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message message) {
            switch(message.what) {
            case 1:
                if (!CloudSoundFragmentNew.this.getActivity().isDestroyed()) {
                    CloudSoundFragmentNew.this.adapter.reset();
                }
                break;
            case 2:
                if (CloudSoundFragmentNew.this.getActivity().isDestroyed()) {
                    break;
                }

                CloudSoundFragmentNew.this.adapter.setEditMode(false);
                if (!TextUtils.isEmpty(CloudSoundFragmentNew.this.localPath) && !(new File(CloudSoundFragmentNew.this.localPath)).exists()) {
                    CloudSoundFragmentNew.this.localPath = "";
                }

                CloudSoundFragmentNew.this.adapter.setData(CloudSoundFragmentNew.this.treeNodes, CloudSoundFragmentNew.this.localPath);
                CloudSoundFragmentNew.this.adapter.bindListView(CloudSoundFragmentNew.this.listView);
                // Uses loadingListener when one is set; otherwise it dismisses the shared loading
                // dialog.
                if (CloudSoundFragmentNew.this.completeNotified && CloudSoundFragmentNew.this.treeNodes.size() > 0) {
                    if (CloudSoundFragmentNew.this.loadingListener != null) {
                        CloudSoundFragmentNew.this.loadingListener.onComplete();
                    } else {
                        SysAlertDialog.cancelLoadingDialog();
                    }

                    CloudSoundFragmentNew.this.completeNotified = false;
                }
                break;
            case 3:
                if (CloudSoundFragmentNew.this.getActivity().isDestroyed()) {
                    break;
                }

                if (CloudSoundFragmentNew.this.reloadPending) {
                    if (CloudSoundFragmentNew.this.totalPages > CloudSoundFragmentNew.this.currentPage) {
                        ++CloudSoundFragmentNew.this.currentPage;
                        CloudSoundFragmentNew.this.requestMusicPage();
                    } else {
                        CloudSoundFragmentNew.this.populateMusicList();
                        CloudSoundFragmentNew.this.refreshLayout.setLoading(false);
                        CloudSoundFragmentNew.this.refreshLayout.setRefreshing(false);
                        CloudSoundFragmentNew.this.refreshLayout.showNoMore();
                    }

                    CloudSoundFragmentNew.this.reloadPending = false;
                } else {
                    // This path serves later pages and failures: it rebuilds from whatever
                    // webMusicList holds, then resets the indicators.
                    CloudSoundFragmentNew.this.populateMusicList();
                    CloudSoundFragmentNew.this.refreshLoadingState();
                }
            }

            return false;
        }
    });

    /**
     * Rebuilds treeNodes from all of webMusicList, not only the newest page, giving each entry
     * level 0, type 1, parent position 0 and a running position 0, 1, 2 and so on. Messages 1 and
     * 2 are queued, so the adapter reset and rebind run after the rebuild. An empty list still
     * posts both, which leaves the adapter empty.
     */
    private void populateMusicList() {
        this.handler.sendEmptyMessage(1);
        this.treeNodes.clear();
        this.rowStart = 0;
        this.rowIndex = 0;
        if (this.webMusicList.size() > 0) {
            for (int i = 0; i < this.webMusicList.size(); ++i) {
                MyMusicAdapter.TreeNode node = new MyMusicAdapter.TreeNode();
                node.musicInfo = new MyMusicInfo((WebMusicInfo) this.webMusicList.get(i));
                node.level = 0;
                node.type = 1;
                node.parentPosition = this.rowStart;
                node.position = this.rowIndex++;
                if (this.adapter != null) {
                    this.adapter.prepareNode(node);
                }

                this.treeNodes.add(node);
            }
        }

        this.handler.sendEmptyMessage(2);
    }

    public CloudSoundFragmentNew() {
        this.identityString = "CloudSoundFragment";
    }

    /**
     * When checkNetworkInfo returns 0 nothing is requested, so no model callback and no message 3
     * follow.
     */
    private void requestMusicPage() {
        if (CoreUtils.checkNetworkInfo(this.getActivity()) != 0) {
            this.model.loadMusicList(this.category, this.mediaType, this.keyword, this.currentPage);
        }
    }

    /**
     * initRefreshLayout and adapter creation come before resetAndRequest, because the handler and
     * listeners that act on the results use both.
     */
    private void initViews(Context context) {
        this.listView = (ListView)this.getChildView(R.id.expandable_mymusic);
        this.listView.setOnItemClickListener((parent, view, position, id) -> CloudSoundFragmentNew.this.adapter.handleItemClick(view, position, false));
        this.adapter = new MyMusicAdapter(context);
        this.adapter.setSoundListener(this.selectionListener);
        this.listView.setAdapter(this.adapter);
        this.initRefreshLayout();
        this.resetAndRequest();
        this.backView = (TextView)this.getChildView(R.id.tvBack);
        this.cancelView = (TextView)this.getChildView(R.id.tvCancel);
        this.titleView = (TextView)this.getChildView(R.id.tvTitle);
        this.titleView.setVisibility(View.GONE);
        this.getChildView(R.id.ivSearch).setVisibility(View.GONE);
        this.cancelView.setVisibility(View.GONE);
        this.backView.setVisibility(View.VISIBLE);
        this.backView.setOnClickListener((v) -> {
            if (CloudSoundFragmentNew.this.selectionListener != null) {
                CloudSoundFragmentNew.this.selectionListener.onCancel();
            }

        });
    }

    private void initRefreshLayout() {
        this.refreshLayout = (MyRefreshLayout)this.getChildView(R.id.swipe_sound);
        this.loadingView = (RelativeLayout)this.getChildView(R.id.rv_loading);
        // Load-more requests the next page only while pages remain; otherwise it stops the spinner
        // and shows the end marker.
        this.refreshLayout.setOnLoadListener(() -> {
            if (CloudSoundFragmentNew.this.totalPages > CloudSoundFragmentNew.this.currentPage) {
                ++CloudSoundFragmentNew.this.currentPage;
                CloudSoundFragmentNew.this.requestMusicPage();
            } else {
                CloudSoundFragmentNew.this.refreshLayout.setLoading(false);
                CloudSoundFragmentNew.this.refreshLayout.showNoMore();
            }
        });
        // Discards accumulated entries and restarts at page 1; reloadPending makes message 3 chain
        // to page 2 before anything is shown.
        this.refreshLayout.setOnRefreshListener(() -> {
            CloudSoundFragmentNew.this.webMusicList.clear();
            CloudSoundFragmentNew.this.currentPage = 1;
            CloudSoundFragmentNew.this.reloadPending = true;
            CloudSoundFragmentNew.this.requestMusicPage();
        });
    }

    /**
     * Both counters start at 1, so no further page counts as available until the model reports
     * totalPages.
     */
    private void resetAndRequest() {
        this.currentPage = 1;
        this.totalPages = 1;
        this.requestMusicPage();
    }

    private void refreshLoadingState() {
        this.refreshLayout.setLoading(false);
        this.refreshLayout.setRefreshing(false);
        if (this.totalPages > this.currentPage) {
            this.refreshLayout.showLoadMore();
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is built here, before onCreateView issues the first request; all three
        // callbacks end by posting message 3.
        this.model = new CloudFragmentModel(this.getActivity(), new CloudFragmentModel.CallBack<WebMusicInfo>() {
            @Override
            public void onEmpty(List list) {
                CloudSoundFragmentNew.this.loadingView.setVisibility(View.GONE);
                CloudSoundFragmentNew.this.handler.sendEmptyMessage(3);
            }
            @Override
            public void onPageLoaded(List data, int currentPage, int totalPages) {
                CloudSoundFragmentNew.this.currentPage = currentPage;
                CloudSoundFragmentNew.this.totalPages = totalPages;
                if (data != null) {
                    // New entries are appended; null data leaves the list as it is, while the
                    // counters still update.
                    CloudSoundFragmentNew.this.webMusicList.addAll(data);
                }
                CloudSoundFragmentNew.this.loadingView.setVisibility(View.GONE);
                CloudSoundFragmentNew.this.handler.sendEmptyMessage(3);
            }


            @Override
            public void onFailed() {
                // Shows the error text but still posts message 3, which rebuilds from entries
                // already loaded.
                CloudSoundFragmentNew.this.getChildViewOrNull(R.id.tv_loading_error).setVisibility(View.VISIBLE);
                CloudSoundFragmentNew.this.handler.sendEmptyMessage(3);
            }
        });
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.vepub_ve_mysound_new_layout, container, false);
        this.initViews(this.getActivity());
        return this.rootView;
    }

    public void onDestroy() {
        if (this.model != null) {
            this.model.cancel();
        }

        // Dropping queued messages keeps the handler from touching the adapter after release.
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
        this.handler.removeMessages(3);
        if (this.adapter != null) {
            this.adapter.release();
        }

        super.onDestroy();
    }

    public void onDestroyView() {
        super.onDestroyView();
        if (this.model != null) {
            this.model.cancel();
        }

    }

    public void onPause() {
        if (this.adapter != null) {
            this.adapter.pause();
        }

        super.onPause();
    }

    public void onResume() {
        super.onResume();
        if (this.adapter != null) {
            this.adapter.resume();
        }

    }

    /**
     * Rebinds from webMusicList on every start, so entries already loaded reappear; the adapter
     * exists because onCreateView runs before onStart.
     */
    public void onStart() {
        super.onStart();
        this.adapter.registerListener();
        this.adapter.loadData();
        this.populateMusicList();
    }

    public void onStop() {
        if (this.adapter != null) {
            this.adapter.unregisterListener();
        }

        super.onStop();
    }

    public void setListener(SoundSelectionFragment.OnSelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * The first argument is stored as keyword and the third as mediaType, and both are sent to
     * loadMusicList; page counters reset to 1.
     */
    public void setRequestParams(String tabId, String categoryId, String searchWord) {
        this.keyword = tabId;
        this.category = categoryId;
        this.currentPage = 1;
        this.mediaType = searchWord;
        this.totalPages = 1;
    }

    /**
     * Gets a single call when the first non-empty list is bound.
     */
    public interface LoadingListener {
        void onComplete();
    }
}
