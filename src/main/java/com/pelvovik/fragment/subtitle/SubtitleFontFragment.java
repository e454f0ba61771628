/*
 * Shows subtitle font choices as a horizontal category strip above a ViewPager2 of font pages,
 * with a collected-fonts tab always placed first. Categories come from SortModel; once they load,
 * setupPageAdapter builds the pages, and pageChangeCallback and selectPage keep the strip, the
 * pager and currentPosition in step in both directions. A picked font, from a page or from a file
 * chosen in the system picker, becomes a FontInfo, has its file copied to the FontInfo path when
 * missing, and is passed to OnFontListener. The shared SubtitleTextFragmentViewModel pushes the
 * current caption style back in, so the pager jumps to the font already in use.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.contracts.SAFRequst;
import com.pelvovik.database.FontData;
import com.pelvovik.demo.recorder.Utils;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.fragment.subtitle.vm.SubtitleTextFragmentViewModel;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.FontInfo;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.CollectUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.ResultHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.helper.UriUtils;

import java.io.File;
import java.util.ArrayList;

public class SubtitleFontFragment extends BaseFragment {
    private ArrayList<ISortApi> fontList = new ArrayList<>();
    SortAdapter sortAdapter;
    SortModel sortModel;
    private FontInfo selectedFont;
    RecyclerView fontRecyclerView;
    private SubtitleTextFragmentViewModel textViewModel;
    CustomLoadingView loadingView;
    ViewPager2 fontViewPager;

    private EditDataPageAdapter fontPageAdapter;
    private ActivityResultLauncher<SAFRequst> fileLauncher;

    /**
     * Set to false for good once the tips banner is closed, so returning to the collect tab no
     * longer shows it again.
     */
    boolean tipsShown = true;
    /**
     * Starts at 1, the first loaded category, because index 0 of fontList is always the collect
     * tab.
     */
    private int currentPosition = 1;

    private String typeUrl;
    private String dataUrl;
    private int minVersion;
    private OnFontListener fontListener;
    private String selectedSortId;

    private void initViews() {
        loadingView = (CustomLoadingView) findView(R.id.loading);
        fontViewPager = (ViewPager2) findView(R.id.vp_data);

        Context context = getContext();
        if (context != null) {
            loadingView.setBackgroundColor(ContextCompat.getColor(context, R.color.fragment_bg));
        }
        loadingView.setHideCancel(true);
        // The retry path requests the categories again and returns true only while sortModel
        // exists; after onDestroyView it returns false.
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort(minVersion);
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
            }
        });

        fontRecyclerView = (RecyclerView) findView(R.id.rv_font);
        fontRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));

        sortAdapter = new SortAdapter(getContext(), Glide.with(this), true,
                false, ContextCompat.getColor(getContext(), R.color.white));
        // Tapping a category moves the pager to the same index, because the strip and the pages
        // are both built from fontList.
        sortAdapter.setOnItemClickListener((position, item) -> {
            selectedSortId = item.toString();
            selectPage(position);
        });
        fontRecyclerView.setAdapter(sortAdapter);

        CategoryConfig categoryConfig = new CategoryConfig();
        categoryConfig.type = "font_family_2";
        categoryConfig.isNone = true;
        categoryConfig.sortApi = new ISortApi("0", "ttf");
        sortModel = new SortModel(getContext(), typeUrl, dataUrl, "font_family_2", new SortModel.SortCallBack() {


            @Override
            public void onSortLoaded(ArrayList sortList) {
                fontList.clear();
                ISortApi collect = new ISortApi();
                collect.setName(getResources().getString(R.string.vemultitrack_collect));
                collect.setId("_collect_id");
                fontList.add(collect);
                fontList.addAll(sortList);

                sortAdapter.setData(fontList, 1);
                // An empty response goes to onFailed, which shows the error view with retry; pages
                // are built only when at least one category arrived.
                if (sortList.isEmpty()) {
                    onFailed(getString(R.string.data_null));
                } else {
                    loadingView.setVisibility(View.GONE);
                    setupPageAdapter();
                }
            }

            @Override
            public void onFailed(String message) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(message);
            }
        });
        sortModel.getApiSort(minVersion);

        fileLauncher =
                registerForActivityResult(new SAFContract(), it -> {
                    // A null result means the picker returned nothing, so the font stays as it
                    // was.
                    if (it == null) {
                        return;
                    }

                    // Only the first chosen URI is used, and its permission is persisted before
                    // its path is read.
                    Uri data = it.getUris().get(0);
                    ResultHelper.persistUriPermission(getContext(), it, data);
                    ICategoryApi categoryApi = new ICategoryApi();
                    String path = UriUtils.getPathFromUri(getContext(), data, "ttf");
                    categoryApi.setLocalPath(path);
                    categoryApi.setFile(path);
                    categoryApi.setUpdatetime(System.currentTimeMillis() + "");
                    categoryApi.setName(Utils.getClassNameFromPath(path));
                    // The id is set to the same string that marks the local item in the pages, and
                    // the font is filed under the collect tab.
                    categoryApi.setId(getString(R.string.local));
                    if (PathUtils.fileExists(categoryApi.getLocalPath())) {
                        selectedFont = new FontInfo("_collect_id", categoryApi);
                        // A font not yet collected is added to the collection and to FontData,
                        // then page 0 is told to mark it; selectedFont is non-null here, so its
                        // own id is the one passed.
                        boolean runMsg = CollectUtils.isCollected(categoryApi);
                        if (!runMsg) {
                            CollectUtils.addCollect(categoryApi);
                            FontData.getInstance().insert(categoryApi);
                            fontPageAdapter.setSelectedAt(
                                    0, this.selectedFont != null ? this.selectedFont.getCategoryApi().getId() :
                                            sortAdapter.getSelectedItem().getId());
                        }
                        // The file is copied to the FontInfo path only when nothing is there yet,
                        // so picking the same font again skips the copy.
                        if (!PathUtils.fileExists(selectedFont.getLocalPath())) {
                            FileUtils.syncCopyFile(new File(categoryApi.getLocalPath()), new File(selectedFont.getLocalPath()), null);
                        }
                        fontListener.onFontSelected(selectedFont);
                    }
                });
        findView(R.id.ic_close).setOnClickListener(v -> {
            findView(R.id.rl_tips).setVisibility(View.GONE);
            tipsShown = false;
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_subtitle_font, container, false);
        // The view model comes from the parent fragment when nested and from the activity
        // otherwise, so it is the instance shared with that owner.
        if (getParentFragment() == null) {
            textViewModel = new ViewModelProvider(requireActivity()).get(SubtitleTextFragmentViewModel.class);
        } else {
            textViewModel = new ViewModelProvider(requireParentFragment()).get(SubtitleTextFragmentViewModel.class);
        }
        // Runs after inflation so its view lookups find the layout; it also starts the first
        // category request.
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // selectedFont follows the caption style even before the pages exist; the pager is only
        // moved or cleared once fontPageAdapter has been built.
        textViewModel.getTextLiveData().observe(getViewLifecycleOwner(), captionItemStyle -> {
            if (captionItemStyle != null) {
                selectedFont = captionItemStyle.getFontInfo();
                if (selectedFont != null) {
                    selectedSortId = selectedFont.getSortId();
                    if (fontPageAdapter != null) {
                        // The index is found from the font's sort id and its own id, so the pager
                        // opens on the category that holds the font in use.
                        int position = fontPageAdapter.findIndexOfText(selectedFont.getSortId(), selectedFont.getId());
                        selectPage(position);
                    }
                } else {
                    if (fontPageAdapter != null) {
                        fontPageAdapter.clearTexts();
                    }
                }
            } else {
                selectedFont = null;
                if (fontPageAdapter != null) {
                    fontPageAdapter.clearTexts();
                }
            }
        });
    }

    public void setListener(OnFontListener listener) {
        fontListener = listener;
    }

    private void setupPageAdapter() {
        if (fontPageAdapter != null) {
            fontPageAdapter.clearPages();
        }

        // A negative position, which selectPage stores as given, falls back to 1, the first
        // category after the collect tab.
        if (currentPosition < 0) {
            currentPosition = 1;
        }

        fontPageAdapter = new EditDataPageAdapter(this, fontList, dataUrl, "font_family_2",
                false, 4, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int position, Object itemApi, ISortApi sortApi) {
                ICategoryApi itemModel = (ICategoryApi) itemApi;

                // A negative position with no item is not a tap; when the collect tab is selected,
                // its current font is marked again on page 0.
                if (position < 0 && itemApi == null) {
                    if ("_collect_id".equals(sortAdapter.getSelectedItem().getId())) {
                        fontPageAdapter.setSelectedAt(0, selectedFont != null ? selectedFont.getCategoryApi().getId() :
                                sortAdapter.getSelectedItem().getId());
                    }
                } else {
                    // The local item opens the system file picker, and the result arrives through
                    // fileLauncher rather than being handled here.
                    if (itemModel.getId() != null && itemModel.getId().equals(getResources().getString(R.string.local))) {// 本地
                        // 跳到系统资源管理器
                        fileLauncher.launch(new SAFRequst(new String[]{
                                "*/*",}, false));
                        return;
                    }

                    // Page taps change the font only while this fragment is visible.
                    boolean dt = visible;
                    if (dt) {
                        // 默认字体
                        if (itemModel.getId() != null && getString(R.string.default_ttf).equals(itemModel.getId())) {
                            selectedFont = null;
                            fontListener.onFontSelected(selectedFont);
                            return;
                        }

                        // Items whose file is not on disk are ignored; otherwise the font is tied
                        // to the tapped page's category and copied into place if needed.
                        if (PathUtils.fileExists(itemModel.getLocalPath())) {
                            selectedFont = new FontInfo(sortApi.getId(), itemModel);
                            if (!PathUtils.fileExists(selectedFont.getLocalPath())) {
                                FileUtils.syncCopyFile(new File(itemModel.getLocalPath()), new File(selectedFont.getLocalPath()), null);
                            }
                            fontListener.onFontSelected(selectedFont);
                        }
                    }
                }
            }

            @Override
            public void onItemsChanged(int position, ArrayList listADs) {
            }
        });
        fontViewPager.setAdapter(fontPageAdapter);

        // 设置初始页
        fontViewPager.setCurrentItem(currentPosition, false);
        fontViewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        fontViewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            // Because fontList feeds both the strip and the pages, a swiped page index is also the
            // strip index to select.
            currentPosition = position;

            selectedSortId = fontList.get(position).getId();
            sortAdapter.selectById(selectedSortId); // 设置选中状态
            fontRecyclerView.smoothScrollToPosition(position);

            // On the collect tab the current font is marked on page 0, or the collect id when no
            // font is set, and the tips show unless closed; any other tab hides them.
            if (currentPosition == 0 && "_collect_id".equals(sortAdapter.getSelectedItem().getId())) {
                fontPageAdapter.setSelectedAt(0, selectedFont != null ? selectedFont.getCategoryApi().getId() :
                        sortAdapter.getSelectedItem().getId());

                if (tipsShown) {
                    findView(R.id.rl_tips).setVisibility(View.VISIBLE);
                }
            } else {
                findView(R.id.rl_tips).setVisibility(View.GONE);
            }
        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With sortModel cleared, the retry listener and onHiddenChanged no longer request
        // categories after the view is gone.
        sortModel = null;
        rootView = null;

        if (fontViewPager != null) {
            fontViewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
    }

    /**
     * The URLs and minimum version travel in the arguments; onAttach reads them back before
     * onCreateView builds SortModel with them.
     */
    public static SubtitleFontFragment newInstance(String typeUrl, String dataUrl, int minVersion) {
        SubtitleFontFragment fragment = new SubtitleFontFragment();
        Bundle args = new Bundle();
        args.putString("type_url", typeUrl);
        args.putString("data_url", dataUrl);
        args.putInt("param_min_ver", minVersion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arg = getArguments();

        if (arg != null) {
            typeUrl = arg.getString("type_url");
            dataUrl = arg.getString("data_url");
            // A missing version reads as 0, the Bundle default.
            minVersion = arg.getInt("param_min_ver");
        }
    }

    @Override
    public int onBackPressed() {
        // Returns -1, the value of MATCH_PARENT.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Categories are requested again only while fontList is empty; after any load, even an
            // empty one, it holds the collect entry.
            if (sortModel != null && fontList.isEmpty()) {
                sortModel.getApiSort(minVersion);
            }
        }
    }

    private void selectPage(int position) {
        fontRecyclerView.smoothScrollToPosition(position);

        // The pager is moved only when it is not already there, and the animated change then runs
        // pageChangeCallback to update the strip.
        if (fontViewPager.getCurrentItem() != position) {
            fontViewPager.setCurrentItem(position, true);
        }

        if (fontPageAdapter != null) {
            fontPageAdapter.setPageIndex(position, 0);
        }

        currentPosition = position;
    }

    /**
     * Only stores the font; the strip and pages are not updated until a later selection or page
     * change reads selectedFont.
     */
    public void setSelectedFont(FontInfo fontInfo) {
        this.selectedFont = fontInfo;
    }

    public interface OnFontListener {
        void onFontSelected(FontInfo fontInfo);
    }
}
