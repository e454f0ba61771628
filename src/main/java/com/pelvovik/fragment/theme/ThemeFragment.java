/*
 * Shows theme categories in a horizontal sort list that starts with a fixed "none" entry, and
 * gives each category one ViewPager2 page of theme items. Picking an item finds the theme package
 * on disk, unzipping it first if only the downloaded archive exists, then loads it through
 * TemplateManager and applies it through ThemeManager; the host is told through IThemeListener
 * when the effect is done. The host context must implement VideoHandlerListener and
 * IThemeListener. The applying flag blocks overlapping applies until hideLoading runs or a 15 s
 * timeout fires. The sort data must load before setupPager builds the pages, and restoreSelection
 * runs once the selected page first has items.
 */
package com.pelvovik.fragment.theme;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.databinding.FragmentEditThemeBinding;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.theme.ThemeData;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 主题Fragment
 * 使用ViewPager2分页展示主题列表
 */
public class ThemeFragment extends BaseFragment {

    /**
     * Created in onCreateView and cleared in onDestroyView, so code that runs late, such as
     * hideLoading, checks it for null.
     */
    private FragmentEditThemeBinding binding;
    private VideoHandlerListener videoListener;
    private IThemeListener themeListener;
    /**
     * Optional host dialog; when the host does not implement ILoading, showLoading and hideLoading
     * use SysAlertDialog.
     */
    private ILoading loading;

    private SortAdapter sortAdapter;
    /**
     * Categories without the "none" entry, so an index here is a pager page and equals the sort
     * list position minus one.
     */
    private ArrayList<ISortApi> sortApis = new ArrayList<>();

    private SortModel sortModel;
    private EditDataPageAdapter pageAdapter;

    /**
     * Pager page index, one less than the sort list position; for example, sort position 3 is page
     * 2.
     */
    private int selectedPage = 0;

    /**
     * Set by applyTheme when it starts a change; the "none" click uses it to decide whether to
     * checkpoint undo.
     */
    private boolean themeChanging = false;
    /**
     * A value of -1 means nothing has been saved this session. The first item click stores the
     * editor's aspect ratio and proportion and records undo. onBackPressed resets both values, so
     * the next session saves fresh ones.
     */
    private float savedAspectRatio = -1.0f;
    private float savedParamValue = -1.0f;

    /**
     * True from an item click until hideLoading runs, downloadAndApply returns early, or the 15 s
     * timeout fires.
     */
    private boolean applying = false;

    /**
     * False after cancelSelection until the fragment is shown again, so item clicks in between are
     * ignored.
     */
    private boolean isActive = true;

    /**
     * Posted on rvSort as the timeout and removed whenever applying is released another way, so a
     * stale timeout cannot clear a later apply.
     */
    private final Runnable resetApplyingRunnable = () -> applying = false;

    public static ThemeFragment newInstance() {
        return new ThemeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException when the host lacks the interface; ILoading is
        // checked first because it is optional.
        videoListener = (VideoHandlerListener) context;
        themeListener = (IThemeListener) context;
        if (context instanceof ILoading)
            this.loading = (ILoading) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initFragment needs the inflated binding, so it runs only after inflation.
        binding = FragmentEditThemeBinding.inflate(inflater, container, false);
        rootView = binding.getRoot();
        applyTopMenuHeight();
        initFragment();
        return rootView;
    }

    private void initFragment() {
        initViews();
        setupSortList();
        loadSortData();
    }

    private void initViews() {
        binding.btnSure.setOnClickListener(v -> onBackPressed());
        binding.tvTitle.setText(R.string.edit_menu_theme);
        binding.loadingLayout.loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int onBackPressed() {
        if (themeChanging) {
            themeChanging = false;
        }
        savedAspectRatio = -1.0f;
        savedParamValue = -1.0f;
        videoListener.onSure(false);
        isActive = false;
        return -1;
    }

    private void setupSortList() {
        sortAdapter = new SortAdapter(getContext(), Glide.with(this), true, false);
        binding.rvSort.setAdapter(sortAdapter);
        sortAdapter.setFirstItemFixed(true);
        sortAdapter.setFirstItemChecked(true);
        // Position 0 is the fixed "none" entry and removes the theme; any other position p selects
        // pager page p - 1.
        sortAdapter.setOnItemClickListener((pos, api) -> {
            if (pos == 0) {
                EditDataHandler dataHandler = videoListener.getParamHandler();
                // With no theme applied there is nothing to remove, so the click is ignored.
                if (dataHandler.getThemeData() == null) {
                    return;
                }
                // If no pick was made earlier in this session, both values become 0. They are
                // pushed below only when applyTheme has no pre-theme aspect to restore (0 then
                // means the size follows the first media); otherwise the restored one is kept.
                boolean pushSaved = savedAspectRatio >= 0 || dataHandler.getPreviousAspect() <= 0.0f;
                if (savedAspectRatio < 0) {
                    savedAspectRatio = 0;
                    savedParamValue = 0;
                }
                sortAdapter.setSelectedPosition(0);
                sortAdapter.setFirstItemChecked(true);
                if (pageAdapter != null) {
                    pageAdapter.findIndexOf("", -1);
                }
                // Removing the theme restores the handler's stored pre-theme aspect when one is
                // greater than 0.
                applyTheme(null);
                // True here when applyTheme removed the theme, so the removal becomes an undo
                // checkpoint.
                if (themeChanging) {
                    videoListener.getParamHandler().checkpointUndo();
                }
                themeChanging = false;
                if (pushSaved) {
                    videoListener.setPreviewAspectRatio(savedAspectRatio);
                    videoListener.getParamHandler().setProportion(savedParamValue);
                }
                return;
            }
            // For example, a tap on sort position 2 selects page 1; the pager animates only when
            // it is not already on that page.
            int expectedPage = pos - 1;
            if (binding.viewPager.getCurrentItem() != expectedPage) {
                binding.viewPager.setCurrentItem(expectedPage, true);
            }

            if (pageAdapter != null) {
                pageAdapter.setPageIndex(expectedPage, 0);
            }
            selectedPage = expectedPage;
        });
    }

    private void loadSortData() {
        UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
        // Both the type URL and the effect URL are needed; without them an error is shown and
        // pages are never built.
        if (TextUtils.isEmpty(uiConfig.mResTypeUrl) || TextUtils.isEmpty(uiConfig.getEffectUrl())) {
            binding.loadingLayout.loadingView.setVisibility(View.VISIBLE);
            binding.loadingLayout.loadingView.loadError(getString(R.string.url_null), false);
            return;
        }

        sortModel = new SortModel(getContext(), uiConfig.mResTypeUrl, uiConfig.getEffectUrl(), "templateapi_theme", new SortModel.SortCallBack() {
            @Override
            public void onSortLoaded(ArrayList api) {
                sortApis.clear();
                ArrayList<ISortApi> shows = new ArrayList<>();
                // The "none" entry has id "0" and uses drawable resource ids, written as strings,
                // for its two icons.
                shows.add(0, new ISortApi("0", Integer.toString(R.drawable.none_p), Integer.toString(R.drawable.none_n)));
                for (ISortApi sort : (ArrayList<ISortApi>) api) {
                    shows.add(sort);
                    sortApis.add(sort);
                }
                sortAdapter.setData(shows, 1);
                // When the server returns no categories, onFailed shows the error overlay and no
                // pager is built.
                if (sortApis.isEmpty()) {
                    onFailed(getString(R.string.data_null));
                    return;
                }
                // Preselects the category of the applied theme. If its id is not in the list,
                // selectedPage keeps its old value; setupPager raises a negative value to 0.
                ThemeData themeData = videoListener.getParamHandler().getThemeData();
                if (themeData != null) {
                    sortAdapter.setFirstItemChecked(false);
                    sortAdapter.selectById(themeData.getSortApi().getId());
                    if (sortAdapter.getSelectedPosition() >= 0) {
                        selectedPage = sortAdapter.getSelectedPosition() - 1;
                    }
                }
                setupPager();
            }

            @Override
            public void onFailed(String errorMessage) {
                binding.loadingLayout.loadingView.setVisibility(View.VISIBLE);
                binding.loadingLayout.loadingView.loadError(errorMessage);
            }
        });
        sortModel.getApiSort();
    }

    /**
     * Syncs the sort list and pager with the handler's current theme. It runs posted after the
     * selected page first gets items, and again each time the fragment is shown.
     */
    private void restoreSelection() {
        ThemeData themeData = videoListener.getParamHandler().getThemeData();
        if (themeData == null) {
            sortAdapter.setFirstItemChecked(true);
            binding.rvSort.scrollToPosition(0);
            binding.viewPager.setCurrentItem(0, true);
            pageAdapter.findIndexOf(sortAdapter.getSelectedId(), -1);
            pageAdapter.setPageIndex(0, 0);
            selectedPage = 0;
            return;
        }

        sortAdapter.setFirstItemChecked(false);
        sortAdapter.selectById(themeData.getSortApi().getId());
        if (sortAdapter.getSelectedPosition() >= 0) {
            selectedPage = sortAdapter.getSelectedPosition() - 1;
            binding.rvSort.scrollToPosition(sortAdapter.getSelectedPosition());
        }
        // Jumps without animation, because this is a restore and not a user swipe.
        binding.viewPager.setCurrentItem(selectedPage, false);
        String categoryId = themeData.getCategoryApi().getId();
        pageAdapter.setTextAt(selectedPage, categoryId);
    }

    private void applyTheme(ThemeData data) {
        // A null data removes the theme. The same theme id, or removing when no theme is applied,
        // only clears the loading state, so a repeat tap releases applying.
        EditDataHandler paramData = videoListener.getParamHandler();
        if (paramData == null) {
            hideLoading();
            return;
        }
        if ((paramData.getThemeData() != null && data != null && paramData.getThemeData().getId() == data.getId()) ||
                (paramData.getThemeData() == null && data == null)) {
            hideLoading();
            return;
        }

        ThemeData oldThemeData = paramData.getThemeData();
        // Kept for the background apply, which may run on after onDestroy clears the field.
        final VideoHandlerListener listener = videoListener;

        themeChanging = true;
        // The handler takes the new theme before cancelTheme clears the old effect from the
        // scenes; setTheme then applies the new one in the background.
        paramData.setThemeData(data);
        ThemeManager.getInstance().cancelTheme(videoListener.getParamHandler(), videoListener.getSceneList());

        if (data == null) {
            // A previous aspect greater than 0 was saved when the first theme went on; it is
            // restored and reset to 0 so it is used only once.
            if (paramData.getPreviousAspect() > 0.0f) {
                videoListener.setPreviewAspectRatio(paramData.getPreviousAspect());
                paramData.setPreviousAspect(0.0f);
            }
        } else {
            TemplateInfo proj = TemplateManager.getInstance().getTemplateInfo();
            if (proj != null) {
                // The aspect is stored only when going from no theme to a theme, so switching
                // between themes keeps the original aspect.
                if (oldThemeData == null) {
                    paramData.setPreviousAspect(paramData.getProportion());
                }
                // The 1.0f factor forces float division; for example, a 720x1280 template gives
                // 0.5625, where integer division would give 0.
                videoListener.setPreviewAspectRatio((1.0f * proj.getWidth() / proj.getHeight()));
            }
        }

        ThemeManager.getInstance().setTheme(new ThemeManager.OnThemeCallback() {
            @Override
            public EditDataHandler getParamHandler() {
                return listener.getParamHandler();
            }

            @Override
            public List getSceneList() {
                return listener.getSceneList();
            }

            @Override
            public void onEnd() {
                // Tells the host the effect is done, then releases the loading state and the
                // applying flag.
                if (themeListener != null) {
                    themeListener.onThemeEnd();
                }
                hideLoading();
            }
        });
        sortAdapter.setFirstItemChecked(false);
    }

    /**
     * Runs each time sort data loads; old pages are cleared so the new adapter starts empty.
     */
    private void setupPager() {
        if (pageAdapter != null) {
            pageAdapter.clearPages();
        }

        if (selectedPage < 0) selectedPage = 0;

        UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
        CategoryConfig categoryConfig = new CategoryConfig();
        categoryConfig.dataUrl = uiConfig.getEffectUrl();
        categoryConfig.type = "templateapi_theme";
        categoryConfig.isHorizontal = true;
        categoryConfig.spanCount = 1;
        categoryConfig.hideName = false;

        pageAdapter = new EditDataPageAdapter(this, sortApis, categoryConfig, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int pos, Object item, ISortApi currentCategory) {
                // Ignores taps while a theme is applying, or after back until the fragment is
                // shown again.
                if (applying || !isActive) {
                    return;
                }

                applying = true;
                // Only the first pick of a session saves the pre-theme values and records undo, so
                // the "none" entry can return to them.
                if (savedAspectRatio < 0) {
                    savedAspectRatio = videoListener.getEditor().getPreviewAspectRatio();
                    savedParamValue = videoListener.getParamHandler().getProportion();
                    videoListener.getParamHandler().recordUndoWithMode(getString(R.string.edit_menu_theme), 18);
                }
                sortAdapter.selectById(currentCategory.getId());
                pageAdapter.findIndexOf(currentCategory.getId(), pos);
                downloadAndApply(currentCategory, pos);
                // Removes any pending timeout first, so only one is queued per apply.
                binding.rvSort.removeCallbacks(resetApplyingRunnable);
                // 超时后允许再次选择
                binding.rvSort.postDelayed(resetApplyingRunnable, 15000);
            }

            @Override
            public void onItemsChanged(int pagerIndex, ArrayList items) {
                // Acts once, when the selected page first gets items while the loading overlay is
                // still visible. Hiding the overlay stops later item changes from restoring the
                // selection again.
                if (pagerIndex == selectedPage && binding.loadingLayout.loadingView.getVisibility() == View.VISIBLE) {
                    binding.viewPager.post(() -> restoreSelection());
                    binding.loadingLayout.loadingView.setVisibility(View.GONE);
                }
            }
        });
        binding.viewPager.setAdapter(pageAdapter);
        binding.viewPager.setCurrentItem(selectedPage, false);

        // onHiddenChanged unregisters before it registers again, so the callback is never attached
        // twice.
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }


    private ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            selectedPage = position;
            sortAdapter.selectById(sortApis.get(position).getId());
            binding.rvSort.scrollToPosition(position + 1);
        }
    };

    public final void downloadAndApply(ISortApi category, int pos) {
        // The item comes from selectedPage at pos; the category passed in is only stored in the
        // ThemeData.
        final ICategoryApi selectedItem = (ICategoryApi) pageAdapter.getValueAt(selectedPage, pos);
        if (selectedItem == null) {
            applying = false;
            binding.rvSort.removeCallbacks(resetApplyingRunnable);
            return;
        }

        String localPath = PathUtils.getThemePath(selectedItem.getFile());
        // An already unzipped theme folder is applied at once.
        if (PathUtils.fileExists(localPath)) {
            showLoading();
            applyLocalTheme(category, selectedItem, localPath);
            return;
        }

        String previewFilePath = selectedItem.getLocalPath();
        // Otherwise the downloaded archive is unzipped into the theme folder on a pool thread; a
        // failure leaves errorMessage set for onEnd.
        if (PathUtils.fileExists(previewFilePath)) {
            showLoading();
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                private String errorMessage;

                @Override
                public void onBackground() {
                    try {
                        FileUtils.unzip(previewFilePath, localPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        errorMessage = e.getMessage();
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    // The screen was left while unzipping: only the loading state is cleared.
                    if (videoListener == null) {
                        hideLoading();
                        return;
                    }
                    if (!TextUtils.isEmpty(errorMessage)) {
                        hideLoading();
                        showToast2(errorMessage);
                        return;
                    }
                    applyLocalTheme(category, selectedItem, localPath);
                }
            });
            return;
        }

        // With no file on disk, the item is handed back to the page adapter and applying is
        // released at once, so the user can pick again.
        pageAdapter.setCurrentAt(selectedPage, pos);
        applying = false;
        binding.rvSort.removeCallbacks(resetApplyingRunnable);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            binding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
            Glide.get(getContext()).clearMemory();
            return;
        }

        binding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback);

        if (pageAdapter != null) {
            binding.viewPager.post(() -> {
                restoreSelection();
                isActive = true;
            });
        }
    }

    public final void applyLocalTheme(ISortApi category, ICategoryApi item, String localPath) {
        // A null argument removes the theme rather than applying a partial one.
        if (category == null || item == null || localPath == null) {
            applyTheme(null);
            hideLoading();
            return;
        }
        // videoListener is checked because the template may finish loading after onDestroy has
        // cleared it.
        TemplateManager.getInstance().setLocalPath(localPath, info -> {
            // A null info means the template at this path could not be loaded. The current theme
            // is kept and only the loading state is cleared, as it is once the screen was left.
            if (info != null && videoListener != null) {
                applyTheme(new ThemeData(category, item, localPath));
            } else {
                hideLoading();
            }
        });
    }


    private void showLoading() {
        // Uses the host's dialog when it has one, otherwise the shared system dialog.
        if (loading == null) {
            SysAlertDialog.showLoadingDialog(requireContext(), getString(R.string.loading));
        } else {
            loading.showDialog(getString(R.string.loading));
        }
    }

    private void hideLoading() {
        // Both dialog kinds are dismissed, and the applying flag and its timeout are released
        // together.
        SysAlertDialog.cancelLoadingDialog();
        if (loading != null) {
            loading.dismiss2();
        }
        applying = false;
        if (binding != null) {
            binding.rvSort.removeCallbacks(resetApplyingRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sortAdapter = null;
        loading = null;
        pageAdapter = null;
        videoListener = null;
        themeListener = null;
        if (sortApis != null) {
            sortApis.clear();
            sortApis = null;
        }
        pageChangeCallback = null;

        sortModel = null;
    }

    @Override
    public void onDestroyView() {
        // Runs before onDestroy, so the page callback is unregistered before onDestroy sets it to
        // null.
        super.onDestroyView();
        if (binding != null) {
            binding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
            binding = null;
        }
    }
}
