/*
 * Shows AE templates in a two-column staggered grid, loaded page by page from aeUrl either for one
 * type or for a search text. onCreate reads the arguments. onCreateView builds the adapter and a
 * PageDataHandler that calls back into loadData, and onViewCreated creates the ListDataModel and
 * requests page 1. Results arrive through the PageCallBack, which replaces or appends items,
 * updates paging, stops the refresh spinner and shows the error layout when page 1 is empty or a
 * request fails. The grid is linked to the PageDataHandler only while the fragment is resumed.
 */
package com.dalrivio.lite.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.AEModeAdapter;
import com.dalrivio.lite.adapter.BasePageAdapter;
import com.dalrivio.lite.demo.ae.AEDetailActivity;
import com.dalrivio.lite.demo.helper.PageDataHandler;
import com.dalrivio.lite.mvp.model.ListDataModel;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.model.bean.TypeBean;
import com.dalrivio.camera.model.AETemplateInfo;

import java.util.ArrayList;
import java.util.List;

public class AEPageFragment extends BaseFragment {
    public PageDataHandler pageDataHandler;
    /**
     * 没有网络的错误提示
     */
    public View errorLayout;
    public TextView promptText;

    /**
     * Non-empty only for fragments made by newInstanceForSearch. When set, loadData searches
     * instead of listing a type.
     */
    public String searchText;
    public TypeBean typeBean;

    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public AEModeAdapter adapter;
    public ListDataModel listDataModel;
    /**
     * onCreate replaces this value with the argument, which both factory methods set. getInt would
     * return 0 if the key were missing.
     */
    public int aeType = 1;
    public String aeUrl;

    public AEPageFragment() {
    }

    private void initViews() {
        recyclerView = getChildView(R.id.recyclerView);
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        gridLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new AEModeAdapter(getContext(), Glide.with(this));
        // Item clicks open the detail screen at the clicked position, and the data argument is not
        // used.
        adapter.setOnItemClickListener((position, data) -> openDetail(position));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds a fragment that lists one category. The id ends up in aeType and selects the request
     * type in loadData.
     */
    public static AEPageFragment newInstanceForType(int id, TypeBean typeBean, String aeUrl) {
        Bundle args = new Bundle();
        args.putSerializable("ae_type_bean", typeBean);
        args.putString("param_ae_url", aeUrl);
        args.putInt("param_is_recorder_AE", id);
        AEPageFragment fragment = new AEPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment that searches templates. It stores no TypeBean, so getTypeId returns an
     * empty string and loadData takes the search branch.
     */
    public static AEPageFragment newInstanceForSearch(int artEffectId, String searchText, String aeUrl) {
        Bundle args = new Bundle();
        args.putString("param_search_text", searchText);
        args.putString("param_ae_url", aeUrl);
        args.putInt("param_is_recorder_AE", artEffectId);
        AEPageFragment fragment = new AEPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hands the whole loaded list and the current paging to AEDetailActivity, which needs
     * adapter.getList() to really be an ArrayList for the cast to succeed.
     */
    private void openDetail(int position) {
        AEDetailActivity.launch(getContext(), (ArrayList<AETemplateInfo>) adapter.getList(),
                position, aeType, pageDataHandler.getCurrentPage(), pageDataHandler.getTotalPages(),
                searchText, getTypeId(), aeUrl, 700);
    }

    public final String getTypeId() {
        return typeBean != null ? typeBean.getId() : "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bl = getArguments();
        searchText = bl.getString("param_search_text", null);
        typeBean = (TypeBean) bl.getSerializable("ae_type_bean");
        aeType = bl.getInt("param_is_recorder_AE");
        aeUrl =  bl.getString("param_ae_url");
        // The adapter is created later by initViews, during onCreateView.
        adapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.veliteuisdk_fragment_base_page_layout, container, false);
        refreshLayout = getChildView(R.id.swpRefresh);
        // Pull to refresh hides the error layout and reloads page 1, which onPageLoaded then uses
        // to replace the list.
        refreshLayout.setOnRefreshListener(() -> {
            errorLayout.setVisibility(View.GONE);
            loadData(1);
        });
        errorLayout = getChildView(R.id.netDataErrorLayout);
        promptText = getChildView(R.id.tv_prompt);
        // Tapping the error layout retries page 1 and turns on the spinner in code, since a tap
        // does not start it the way a swipe does.
        errorLayout.setOnClickListener(view -> {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
            errorLayout.setVisibility(View.GONE);
            loadData(1);
        });
        initViews();
        // Created after initViews so that it receives the new adapter. Its page requests are
        // routed to loadData.
        pageDataHandler = new PageDataHandler(adapter, this::loadData);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        listDataModel = null;
        adapter.clear();
        adapter = null;
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        if (listDataModel != null) {
            // The model is rebuilt by initDataModel in onViewCreated if the view is created again.
            listDataModel.recycle();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageDataHandler != null) {
            // Paired with addToRecyclerView in onResume, so the handler is linked to the grid only
            // while the fragment is resumed.
            pageDataHandler.removeFromRecyclerView(recyclerView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageDataHandler != null) {
            pageDataHandler.addToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initDataModel();
    }

    public final void showNetworkError() {
        if (errorLayout != null) {
            int networkState = CoreUtils.checkNetworkInfo(context);
            // A result of 0 selects the open-WiFi prompt. Any other value selects the no-template
            // text.
            if (networkState == 0) {
                promptText.setText(R.string.velite_please_open_wifi_new);
            } else {
                promptText.setText(R.string.velite_template_none);
            }
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void loadData(int page) {
        String arType = null;
        // Maps aeType to the request type: 0 gives mvae2, 1 gives videoae and 2 gives recorderAE.
        // Any other value leaves arType null, and it is passed on as is.
        if (aeType == 0) {
            arType = "mvae2";
        } else if (aeType == 1) {
            arType = "videoae";
        } else if (aeType == 2) {
            arType = "recorderAE";
        }
        if (!TextUtils.isEmpty(searchText)) {
            listDataModel.search(aeUrl, arType, searchText, page);
        } else {
            listDataModel.getData(aeUrl, arType, getTypeId(), page);
        }
        // The footer shows loading until onPageLoaded or onFailed updates it.
        adapter.updateFootState(BasePageAdapter.FootLoading.LOADING_ING);
    }

    public final void initDataModel() {
        listDataModel = new ListDataModel(new ListDataModel.PageCallBack<AETemplateInfo>() {

            @Override
            public void onResult(List<AETemplateInfo> result) {

            }

            @Override
            public void onPageLoaded(List<AETemplateInfo> res, String id, int page, int totalPage) {

                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                pageDataHandler.resetLoading();
                pageDataHandler.setPages(page, totalPage);
                // Page 1 replaces the list, and later pages append to it. For example, after pages
                // 1 and 2 of 5 have loaded, a refresh brings page 1 again and drops the items from
                // page 2.
                if (page == 1) {
                    adapter.replaceItems(res, pageDataHandler.getFootLoading());
                } else {
                    adapter.appendItems(res, pageDataHandler.getFootLoading());
                }
                // An empty first page shows the error layout. An empty later page returns early
                // and leaves the error layout as it was.
                if (res == null || res.size() == 0) {
                    if (page == 1) {
                        showNetworkError();
                    }
                    return;
                }
                errorLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailed() {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                pageDataHandler.resetLoading();
                // Sets the footer from LOADING_ING back to LOADING and shows the error layout,
                // whichever page failed.
                adapter.updateFootState(BasePageAdapter.FootLoading.LOADING);
                showNetworkError();
            }
        });
        loadData(1);
    }

}
