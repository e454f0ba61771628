/*
 * Shows a paged list of cloud audio items in a ListView with pull-to-refresh and load-more.
 * Requests go through CloudFragmentModel, and each model callback posts MSG_LOADED to a Handler.
 * That handler either chains another page request or calls populateList, which rebuilds the
 * adapter's tree nodes from the accumulated webMusicInfos and then posts MSG_REFRESH and
 * MSG_UPDATE. currentPage, totalPages and hasMore are the shared paging state. setQuery and
 * setListener must be called before onCreateView, because initViews hands selectionListener to the
 * adapter and issues the first request there.
 */
package com.dalrivio.publik.fragment;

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

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.MyMusicAdapter;
import com.dalrivio.publik.model.MyMusicInfo;
import com.pelvovik.model.WebMusicInfo;
import com.dalrivio.publik.mvp.model.CloudFragmentModel;
import com.dalrivio.publik.ui.MyRefreshLayout;
import com.pelvovik.utils.SysAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义云端音乐库
 */
public class CloudSoundFragment extends BaseV4Fragment {

    private MyMusicAdapter adapter;

    private ListView listView;

    /**
     * Rebuilt from scratch on every populateList call, with one node per webMusicInfos entry, and
     * passed to the adapter on MSG_UPDATE.
     */
    private ArrayList<MyMusicAdapter.TreeNode> treeNodes = new ArrayList<>();

    /**
     * 记录当前本地正在播放的音乐路径
     */
    private String localPath = "";

    /**
     * 是否需要加载更多数据
     */
    private boolean hasMore = true;

    /**
     * 选择器回调
     */
    private SoundSelectionFragment.OnSelectionListener selectionListener;

    /**
     * 下拉刷新和上啦加载
     */
    private MyRefreshLayout refreshLayout;

    private RelativeLayout loadingLayout;

    /**
     * groupPosition stays 0 in this code, so every node shares one group. childPosition is reset
     * in populateList and gives each node its index, so the third item gets e = 2.
     */
    private int groupPosition = 0;
    private int childPosition = 0;

    private CloudFragmentModel model;
    private String categoryId;
    private String keyword;
    private int currentPage;
    private int totalPages;

    private String mediaType = "audio";
    // 云端音乐列表
    private ArrayList<WebMusicInfo> webMusicInfos = new ArrayList<>();
    private LoadingListener completeListener;

    /**
     * populateList queues MSG_REFRESH before MSG_UPDATE, so the adapter's u() runs before the new
     * nodes are set.
     */
    private final int MSG_REFRESH = 1;
    private final int MSG_UPDATE = MSG_REFRESH + 1;
    private final int MSG_LOADED = MSG_REFRESH + 2;

    private Handler handler = new Handler(this::handleMessage);

    /**
     * One-shot flag. The first MSG_UPDATE with at least one node notifies completeListener, or
     * calls SysAlertDialog.d() when none is set, and then clears the flag, so later rebuilds don't
     * notify again.
     */
    private boolean notifyComplete = true;

    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH:
                if (getActivity().isDestroyed()) {
                    break;
                }
                adapter.u();
                break;
            case MSG_UPDATE:
                if (getActivity().isDestroyed()) {
                    break;
                }
                adapter.N(false);
                // A remembered local path whose file no longer exists is dropped before it reaches
                // the adapter.
                if (!TextUtils.isEmpty(localPath) && !new File(localPath).exists()) {
                    localPath = "";
                }
                adapter.M(treeNodes, localPath);
                adapter.O(listView);
                if (notifyComplete && treeNodes.size() > 0) {
                    if (completeListener != null) {
                        completeListener.onComplete();
                    } else {
                        SysAlertDialog.d();
                    }
                    notifyComplete = false;
                }
                break;
            case MSG_LOADED:
                if (getActivity().isDestroyed()) {
                    break;
                }
                // hasMore is true at start and after pull-to-refresh, and it chains exactly one
                // extra page. Example with totalPages 3: page 1 arrives, and since 3 > 1, page 2
                // is requested and hasMore turns false. When page 2 arrives, the list is built
                // from both pages and finishRefreshLoad runs, leaving page 3 to load-more.
                if (hasMore) {
                    if (totalPages > currentPage) {
                        currentPage++;
                        requestPage();
                    } else {
                        populateList();
                        refreshLayout.setLoading(false);
                        refreshLayout.e();
                    }
                    // Cleared after requestPage, but a MSG_LOADED that requestPage posts directly
                    // (no network) is only handled after this method returns, so it already sees
                    // hasMore as false.
                    hasMore = false;
                } else {
                    populateList();
                    finishRefreshLoad();
                }
                break;
        }
        return false;
    }

    public CloudSoundFragment() {
        identityString = "CloudSoundFragment";
    }


    private void populateList() {
        handler.sendEmptyMessage(MSG_REFRESH);
        this.treeNodes.clear();
        groupPosition = 0;
        childPosition = 0;

        //--------- 设置自定义云端音乐数据 ---------
        if (webMusicInfos.size() > 0) {
            // --- 遍历数据 ---
            for (int i = 0; i < webMusicInfos.size(); i++) {
                // -- 用于控制树形结构 ---
                MyMusicAdapter.TreeNode treeNode = new MyMusicAdapter.TreeNode();
                // -- 每个位置的数据 ---
                treeNode.c = new MyMusicInfo(webMusicInfos.get(i));
                // -- 父节点 ---
                treeNode.a = 0;
                // 用于记录此文件的分组和位置
                treeNode.f = 1;
                treeNode.d = groupPosition;
                treeNode.e = childPosition++;
                if (adapter != null)
                    adapter.t(treeNode);
                treeNodes.add(treeNode);
            }
        }
        handler.sendEmptyMessage(MSG_UPDATE);
    }

    private void requestPage() {
        // With no network (check returns 0) no request is made, so the page advance is undone and
        // MSG_LOADED is posted directly to end the refresh/load state.
        if (CoreUtils.checkNetworkInfo(getActivity()) != 0) {
            model.d(categoryId, mediaType, keyword, currentPage);
        } else {
            if (currentPage > 1) {
                currentPage--;
            }
            handler.sendEmptyMessage(MSG_LOADED);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every path in this callback ends by posting MSG_LOADED, so the refresh or load state is
        // closed out whether the request succeeds or fails.
        model = new CloudFragmentModel(getActivity(), new CloudFragmentModel.CallBack<WebMusicInfo>() {
            @Override
            public void g(List<WebMusicInfo> list, int currentPage, int totalPages) {
                // The page numbers reported by the model replace the locally advanced values. A
                // null list appends nothing but still proceeds to MSG_LOADED.
                CloudSoundFragment.this.currentPage = currentPage;
                CloudSoundFragment.this.totalPages = totalPages;
                if (list != null)
                webMusicInfos.addAll(list);
                loadingLayout.setVisibility(View.GONE);
                handler.sendEmptyMessage(MSG_LOADED);

            }

            @Override
            public void onFailed() {
                getChildViewOrNull(R.id.tv_loading_error).setVisibility(View.VISIBLE);
                // Undoes the page advance so the failed page is asked for again. For example, if
                // page 2 fails, currentPage goes back to 1 and the next load-more retries page 2.
                // Page 1 is left as is.
                if (currentPage > 1) {
                    currentPage--;
                }
                handler.sendEmptyMessage(MSG_LOADED);
            }

            @Override
            public void a(List<WebMusicInfo> list) {
                loadingLayout.setVisibility(View.GONE);
                handler.sendEmptyMessage(MSG_LOADED);

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_ve_mysound_layout, container, false);
        initViews(getActivity());
        return rootView;
    }


    @Override
    public void onDestroy() {
        if (model != null) {
            // onDestroyView and onDestroy both call model.c(). Queued messages are then removed so
            // that no handler case runs after adapter.y().
            model.c();
        }
        handler.removeMessages(MSG_REFRESH);
        handler.removeMessages(MSG_UPDATE);
        handler.removeMessages(MSG_LOADED);
        if (adapter != null)
            adapter.y();
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (model != null) {
            model.c();
        }
    }

    @Override
    public void onPause() {
        if (adapter != null)
            adapter.D();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null)
            adapter.G();
    }

    @Override
    public void onStart() {
        super.onStart();
        // adapter is expected to be set here because onCreateView, which creates it, runs before
        // onStart. Each start rebuilds the list from the items already held.
        adapter.I();
        adapter.J();
        populateList();
    }

    @Override
    public void onStop() {
        if (adapter != null)
            adapter.K();
        super.onStop();
    }

    private void initViews(Context context) {
        listView = getChildView(R.id.expandable_mymusic);

        // 设置监听
        listView.setOnItemClickListener((parent, view, position, id) -> adapter.B(view, position, false));

        adapter = new MyMusicAdapter(context);
        // The adapter reads selectionListener only here, so a later setListener call does not
        // reach it.
        adapter.setSoundListener(selectionListener);
        listView.setAdapter(adapter);

        initRefreshLayout();
        resetAndRequest();
    }

    /**
     * 初始化下来刷新控件
     */
    private void initRefreshLayout() {
        refreshLayout = getChildView(R.id.swipe_sound);
        loadingLayout = getChildView(R.id.rv_loading);
        //上啦加载监听事件
        refreshLayout.setOnLoadListener(() -> {
            // Load-more advances and requests a page only while pages remain; otherwise it just
            // ends the loading state.
            if (totalPages > currentPage) {
                currentPage++;
                requestPage();
            } else {
                refreshLayout.setLoading(false);
                refreshLayout.e();
            }
        });
        //下拉刷新监听事件
        refreshLayout.setOnRefreshListener(() -> {
            // Pull-to-refresh drops all held items, restarts at page 1 and rearms hasMore, so up
            // to two pages load again before the list is rebuilt.
            webMusicInfos.clear();
            currentPage = 1;
            hasMore = true;
            requestPage();
        });
    }

    public void setCompleteListener(LoadingListener completeListener) {
        this.completeListener = completeListener;
    }

    public interface LoadingListener {
        void onComplete();
    }


    /**
     * 设置自定义选择器
     *
     * @param listener 监听器
     */
    public void setListener(SoundSelectionFragment.OnSelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Only stores the query, with sort becoming mediaType. It takes effect on the next
     * requestPage, that is, the initial load in onCreateView or a pull-to-refresh.
     */
    public void setQuery(String keyword, String categoryId, String sort) {
        this.keyword = keyword;
        this.categoryId = categoryId;
        this.currentPage = 1;
        mediaType = sort;
        totalPages = 1;
    }

    private void resetAndRequest() {
        // Unlike pull-to-refresh, this leaves hasMore unchanged.
        webMusicInfos.clear();
        currentPage = 1;
        totalPages = 1;
        requestPage();
    }

    /**
     * 完成刷新/完成加载
     */
    private void finishRefreshLoad() {
        refreshLayout.setLoading(false);
        refreshLayout.setRefreshing(false);
        if (totalPages > currentPage) {
            refreshLayout.f();
        }
    }
}
