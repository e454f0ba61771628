/*
 * Shows AE templates grouped by type. After a network check, it picks a mode name from the
 * "ae_mode" extra, loads the type list through TypeDataModel, and builds one AEPageFragment page
 * per type in a ViewPager2 that is kept in step with a horizontal tab RecyclerView. A loading
 * dialog covers the type request and is dismissed on success, on an empty result or on failure. A
 * SearchHelper swaps the main layout for a search layout, and Back closes an open search before
 * leaving the screen. An OK result from a launched screen is passed on as "edit_result" and closes
 * this screen.
 */
package com.dalrivio.lite.demo.ae;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.listener.ILoading;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.SortAdapter;
import com.dalrivio.lite.fragment.AEPageFragment;
import com.dalrivio.publik.BaseActivity;
import com.dalrivio.publik.model.bean.TypeBean;
import com.dalrivio.publik.mvp.model.ICallBack;
import com.dalrivio.publik.mvp.model.TypeDataModel;
import com.dalrivio.ui.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class AEListActivity extends BaseActivity implements ILoading {

    public String aeUrl;
    public String modeName;

    public UIConfiguration uiConfig;
    public TypeDataModel typeDataModel;

    public ViewPager2 viewPager;
    public RecyclerView sortRecycler;
    public SortAdapter sortAdapter;
    public TemplatePageAdapter pageAdapter;
    public LoadingDialog loadingDialog;
    /**
     * Raw list filled once from the type request and shared by the tab adapter and the page
     * adapter; the page adapter casts each item to TypeBean.
     */
    public ArrayList typeList = new ArrayList();
    /**
     * Overwritten in onCreate from the extra, which gives 1 when missing; 0 selects "mvae2", and
     * any other value selects "videoae". It is passed to every page and to SearchHelper.
     */
    public int aeMode = 2;

    public SearchHelper searchHelper;
    public ViewGroup mainLayout;
    public ViewGroup searchLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so it is already set while the base onCreate runs.
        pageTag = "AEListActivity";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.veliteuisdk_activity_ae_list_layout);
        // 每次进来都检查网络
        if (CoreUtils.checkNetworkInfo(this) == 0) {
            showMessage(R.string.veliteuisdk_please_check_network);
            finish();
            return;
        }
        Intent intent = getIntent();
        aeMode = intent.getIntExtra("ae_mode", 1);
        if (aeMode == 0) {
            modeName = "mvae2";
        } else {
            modeName = "videoae";
        }
        init();
    }

    private void setupViews() {
        viewPager = (ViewPager2) getViewById(R.id.viewPager);
        // A swipe moves the tab highlight and scrolls that tab into view, while tab clicks go the
        // other way through selectItem, so both stay matched by position index.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                sortAdapter.setSelectedPosition(position);
                sortRecycler.smoothScrollToPosition(position);
            }
        });
        sortRecycler = (RecyclerView) getViewById(R.id.rv_sort);
        sortRecycler.setLayoutManager(new LinearLayoutManager(AEListActivity.this, RecyclerView.HORIZONTAL, false));
        sortAdapter = new SortAdapter();
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((pos, item) -> {
            sortRecycler.smoothScrollToPosition(pos);
            selectItem(pos);
        });
    }

    @Override
    public void onDestroy() {
        if (null != typeDataModel) {
            typeDataModel.recycle();
        }
        super.onDestroy();
    }

    /**
     * setupViews must run first because the type callback uses sortAdapter and viewPager, and the
     * dialog is shown before the request starts.
     */
    private void init() {
        setupViews();
        showLoading();
        uiConfig = BaseSdkEntry.getSdkService().getUIConfig();

        aeUrl = uiConfig.mAEUrl;
        // The request runs when mResTypeUrl is set or when both URLs are empty. Only an empty
        // mResTypeUrl with a non-empty mAEUrl skips it, which just dismisses loading and leaves no
        // pages.
        if (!TextUtils.isEmpty(uiConfig.mResTypeUrl) || (TextUtils.isEmpty(uiConfig.mResTypeUrl) && TextUtils.isEmpty(uiConfig.mAEUrl))) {
            String url = uiConfig.mResTypeUrl;
            typeDataModel = new TypeDataModel(new ICallBack<TypeBean>() {
                @Override
                public void onFailed() {
                    dismissLoading();
                    showMessage(com.dalrivio.publik.R.string.load_http_failed);
                    finish();
                }

                @Override
                public void onSuccess(List list) {
                    // Pages and tabs are built only for a non-empty result. The loading dialog is
                    // dismissed in setupPageAdapter, or here when the result is empty.
                    if (null != list && !list.isEmpty()) {
                        typeList.addAll(list);
                        sortAdapter.setData(typeList, 0);
                        setupPageAdapter();
                    } else {
                        dismissLoading();
                    }
                }
            });
            typeDataModel.loadData(url, modeName, false);
        } else {
            dismissLoading();
        }

        // Runs in every branch, after aeUrl has been read, because SearchHelper is built with it.
        initSearch();

    }

    private void initSearch() {
        getViewById(R.id.btnClose).setOnClickListener(v -> {
            onBackPressed();
        });
        mainLayout = (ViewGroup) getViewById(R.id.mainDataLayout);
        searchLayout = (ViewGroup) getViewById(R.id.searchDataLayout);
        searchHelper = new SearchHelper(this, aeUrl, null, new SearchHelper.Callback() {
            @Override
            public void onSearchOpened() {
                if (mainLayout.getVisibility() == View.VISIBLE) {
                    mainLayout.setVisibility(View.GONE);
                }
                if (mainLayout.getVisibility() != View.VISIBLE) {
                    searchLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public int getSearchLayoutId() {
                return R.id.searchDataLayout;
            }

        }, aeMode);
    }

    /**
     * The page moves only if it differs. setSelectedPosition is still called here so the tab
     * highlight updates when that page is already showing and no page change callback fires.
     */
    private void selectItem(int pos) {
        if (viewPager.getCurrentItem() != pos) {
            viewPager.setCurrentItem(pos, true);
        }
        sortAdapter.setSelectedPosition(pos);
    }

    @Override
    public void showLoading() {
        showLoadingDialog(getString(com.dalrivio.publik.R.string.isloading));
    }

    /**
     * The dialog is dismissed only while it is showing. Clearing the field makes the next
     * showLoadingDialog build a fresh dialog.
     */
    @Override
    public void dismissLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public LoadingDialog showLoadingDialog(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setCancelListener(null)
                    .create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setMessage(message);
        return loadingDialog;
    }

    /**
     * Called only with a non-empty typeList, so the item count is at least 1. An offscreen limit
     * equal to that count keeps every type page alive instead of rebuilding it on each swipe.
     */
    public final void setupPageAdapter() {
        pageAdapter = new TemplatePageAdapter(this);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOffscreenPageLimit(pageAdapter.getItemCount());
        dismissLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String result = data.getStringExtra("edit_result");
            Intent intent = new Intent();
            intent.putExtra("edit_result", result);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            // 关闭
            searchHelper.close();
            searchLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * All fragments are built in the constructor from typeList, and createFragment returns the
     * prebuilt instance at that position, so the page count is typeList's size at construction.
     */
    public class TemplatePageAdapter extends FragmentStateAdapter {
        public final ArrayList<Fragment> fragments = new ArrayList<>();

        public TemplatePageAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            for (TypeBean item : (ArrayList<TypeBean>) typeList) {
                fragments.add(AEPageFragment.newInstanceForType(aeMode, item, aeUrl));
            }
        }

        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }
}
