/*
 * Shows one category of editing resources as a RecyclerView list and reports clicks and list
 * changes to an OnSelectionListener. The CategoryConfig stored in the arguments is read in
 * onAttach, so it must exist before onCreateView. onCreateView then picks a layout manager,
 * creates the one adapter field that matches config.type, and starts loading. Collected, history
 * and local font lists are filled at once. Remote lists go from the SortModel callback into the
 * ViewModel, then to the observer added in onResume, then through onDataLoaded into items and
 * updateAdapterData. Most public methods test the adapter fields in an if-else chain and act on
 * the first one that is not null.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.adapter.AnimDataAdapter;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.adapter.BooksStyleAdapter;
import com.pelvovik.adapter.CaptionPkAdapter;
import com.pelvovik.adapter.CategoryAdapter;
import com.pelvovik.adapter.CategoryNameAdapter;
import com.pelvovik.adapter.CoverTemplateAdapter;
import com.pelvovik.adapter.EffectsDataAdapter;
import com.pelvovik.adapter.FilterLookupAdapter;
import com.pelvovik.adapter.FlowerAdapter;
import com.pelvovik.adapter.FontNewAdapter;
import com.pelvovik.adapter.MaterialLibraryAdapter;
import com.pelvovik.adapter.StickerDataAdapter;
import com.pelvovik.adapter.SubtitleAdapter;
import com.pelvovik.adapter.SubtitleTemplateAdapter;
import com.pelvovik.adapter.TransitionAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.database.FontData;
import com.pelvovik.databinding.FragmentEditDataSelectionBinding;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.ImageBean;
import com.pelvovik.model.MaterialLibrary;
import com.pelvovik.model.RegisteredInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.flower.Flower;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.CollectUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.vm.DataSelectionFragmentViewModel;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;
import com.dalrivio.camera.model.WebFilterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * rootView and the empty-state views come from BaseFragment and the generated binding. Every
 * adapter field below starts as null and is set by only one branch of createAdapter.
 */
public class DataSelectionFragment extends BaseFragment {

    /**
     * Fallback adapter, used when config.type matches no named type and config.hideName is true.
     * It selects and downloads in one step in refreshItem.
     */
    public CategoryAdapter categoryAdapter;

    /**
     * Set through setListener. Every call site checks for null, so the fragment works with no
     * listener and simply reports nothing.
     */
    public OnSelectionListener selectionListener;
    /**
     * Obtained in onCreateView and set to null in onDestroy. The SortModel callback and the
     * history branches check it for null because they can run after destruction.
     */
    public DataSelectionFragmentViewModel viewModel;
    /**
     * Valid only between onCreateView and onDestroyView. showEmptyState reads it without a check,
     * so its callers must make sure a view exists.
     */
    public FragmentEditDataSelectionBinding binding;
    /**
     * Read from the arguments in onAttach and cleared in onDetach. setupLayoutManager,
     * createAdapter, loadData and the match and select methods return early while it is null.
     */
    public CategoryConfig config;
    /**
     * Built by createSortModel before createAdapter and loadData run. loadData calls it for every
     * remote category, and onDestroy recycles it.
     */
    public SortModel sortModel;
    /**
     * Adapter for "smart_packaging". It takes its thumbnail size, reselect and download-on-click
     * settings from config.
     */
    public CaptionPkAdapter captionPkAdapter;

    
    // Whether the list data from the ViewModel has already been handled
    public boolean dataReceived = false;

    /**
     * The same view as binding.rvData, kept for the click callbacks and scrolling. onDestroy sets
     * it to null, and scrollTo checks for that.
     */
    public RecyclerView recyclerView;
    /**
     * Adapter for "font_family_2". getItemAt, findPosition and refreshItem have no font branch, so
     * for this type they return null or -1, or do nothing.
     */
    public FontNewAdapter fontAdapter;


    /**
     * Adapter for "sub_title". It is the first branch in most dispatch chains.
     */
    public SubtitleAdapter subtitleAdapter;

    /**
     * Adapter for "filter_cube" and "filter2". It is created only while a Context is available.
     */
    public FilterLookupAdapter filterLookupAdapter;

    /**
     * Adapter for "specialeffects". Its callback reads the player and virtualVideo fields each
     * time it is asked, so they may be supplied after the adapter exists.
     */
    public EffectsDataAdapter effectsAdapter;

    /**
     * Adapter for "stickers". In updateAdapterData its edit mode follows repeatEnabled, except in
     * the history category.
     */
    public StickerDataAdapter stickerAdapter;

    /**
     * Same adapter class as stickerAdapter, used for "effect_faceblock". Edit mode is switched off
     * when it is created, and audio is never hidden.
     */
    public StickerDataAdapter faceBlockAdapter;

    /**
     * Adapter for "transition". Its click handler drops position -1.
     */
    public TransitionAdapter transitionAdapter;

    /**
     * Adapter for "ani_sticker". updateAdapterData puts a "none" entry at row 0, so row n shows
     * items[n-1].
     */
    public AnimDataAdapter stickerAnimAdapter;

    /**
     * Adapter for "text_template" and "caption_template". The next two fields use the same class,
     * and separate fields let each chain tell the three types apart.
     */
    public SubtitleTemplateAdapter textTemplateAdapter;
    /**
     * Adapter for "text_template_pag".
     */
    public SubtitleTemplateAdapter textTemplatePagAdapter;
    /**
     * Adapter for "text_anim_pag". It is loaded through the same SortModel call as
     * text_template_pag.
     */
    public SubtitleTemplateAdapter textAnimPagAdapter;

    /**
     * Adapter for "ani_subtitle". Entries whose name config.hideName(String) rejects are left out
     * of its list.
     */
    public AnimDataAdapter subtitleAnimAdapter;

    /**
     * Adapter for "effect_subtitle". Unlike the other animation adapters, it is built with a
     * caption item layout and selects while its data is set.
     */
    public AnimDataAdapter effectSubtitleAdapter;

    /**
     * Adapter for "animate2". The category type must parse as an int for its data to load.
     */
    public AnimDataAdapter animateAdapter;

    /**
     * Adapter for "books_style".
     */
    public BooksStyleAdapter booksStyleAdapter;

    /**
     * Adapter for "cloud_video". The search category loads it by name and any other category by
     * id.
     */
    public MaterialLibraryAdapter materialLibraryAdapter;

    /**
     * Fallback adapter, used when config.type matches no named type and config.hideName is false.
     */
    public CategoryNameAdapter subcategoryNameAdapter;

    /**
     * Adapter for "templatecover". updateAdapterData hands it the raw items list.
     */
    public CoverTemplateAdapter coverTemplateAdapter;
    /**
     * Adapter for "colortext".
     */
    public FlowerAdapter flowerAdapter;

    /**
     * Passed in through setVideoPlayer and read only by the effectsAdapter callback. It is null
     * until the host supplies it.
     */
    public VirtualVideo virtualVideo;
    /**
     * Read on demand by the effects adapter through getPlayer, paired with virtualVideo above.
     */
    public VirtualVideoView player;

    /**
     * 创建支持config参数的fragment实例
     * @param config 分类配置
     * @return fragment实例
     */
    public static DataSelectionFragment newInstance(CategoryConfig config) {
        // The config is stored under the key "config", the same key onAttach reads. Because it is
        // kept in the argument Bundle, the config is there again when the framework recreates the
        // fragment.
        DataSelectionFragment fragment = new DataSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable("config", config);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 根据各项参数创建fragment实例
     * @param sortApiType 分类类型
     * @param cloudType 数据地址
     * @param sortBean 分类数据
     * @param currentIndex 当前索引
     * @param isHorizontal 是否横向列表
     * @param spanCount 列数
     * @return fragment实例
     */
    public static DataSelectionFragment newInstanceFromArgs(
            String sortApiType, String cloudType, ISortApi sortBean,
            int currentIndex, boolean isHorizontal, int spanCount) {

        // Only these six fields are set. Everything else, such as typeUrl, hideName, isNone,
        // thumbSize and layoutId, keeps whatever a new CategoryConfig holds.
        CategoryConfig config = new CategoryConfig();
        config.type = sortApiType;
        config.dataUrl = cloudType;
        config.sortApi = sortBean;
        config.currentIndex = currentIndex;
        config.isHorizontal = isHorizontal;
        config.spanCount = spanCount;

        // Goes through newInstance, so both factories store the config the same way.
        return newInstance(config);
    }

    /**
     * The list is built from config before the view is returned, which relies on onAttach having
     * run first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        binding = FragmentEditDataSelectionBinding.inflate(inflater, container, false);
        rootView = binding.getRoot();

        // Scoped to this fragment, so the same ViewModel, with its live data, is returned when the
        // view is recreated while the fragment lives on.
        viewModel = new ViewModelProvider(this).get(DataSelectionFragmentViewModel.class);
        
        // Reset dataReceived flag to restart observation
        dataReceived = false;

        // Reset loading state
        loading = false;

        // Selects the layout, creates the adapter and starts loading. It does nothing if no config
        // was found in the arguments.
        setupLayoutManager();
        return rootView;
    }

    /**
     * 设置布局管理器，并创建适配器、加载数据
     */
    private void setupLayoutManager() {
        // Without a config no layout manager or adapter is set, and every later dispatch chain
        // finds all adapters null.
        if (config == null) return;
        recyclerView = binding.rvData;

        // Examples: horizontal "ani_sticker" gets a CenterLayoutManager. Horizontal "stickers"
        // with spanCount 1 gets a single-row LinearLayoutManager. With spanCount 3 it gets a
        // horizontal grid of 3 rows.
        if (config.isHorizontal) {
            // 这些类型使用CenterLayoutManager（支持点击居中）
            if (("effect_subtitle".equals(config.type)) || 
                ("ani_subtitle".equals(config.type)) || 
                ("ani_sticker".equals(config.type)) || 
                ("doodleeffect".equals(config.type))) {
                // Clicks on these four types call smoothScrollToPosition, which this manager uses
                // to bring the item to the centre. scrollTo uses smooth scrolling only with this
                // manager.
                recyclerView.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                // The intercept flag is turned on for the two single-row horizontal layouts. The
                // horizontal grid leaves it at its default.
                binding.rvData.setEnableIntercept(true);
            } else if (config.spanCount <= 1) {
                // A horizontal single row, used when spanCount is 0 or 1. spanCount is not passed
                // here, so values below 1 are accepted.
                LinearLayoutManager ll = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                recyclerView.setLayoutManager(ll);
                binding.rvData.setEnableIntercept(true);
            } else {
                // Horizontal grid
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), config.spanCount, RecyclerView.HORIZONTAL, false));
            }
        } else {
            // Every vertical layout is a grid with config.spanCount columns. GridLayoutManager
            // throws IllegalArgumentException for a span count below 1, so vertical configs need
            // spanCount of 1 or more.
            if ("stickers".equals(config.type) || "specialeffects".equals(config.type) || "font_family_2".equals(config.type)) {
                // Vertical grid with auto measure
                RecyclerView.LayoutManager lm = new GridLayoutManager(getContext(), config.spanCount, RecyclerView.VERTICAL, false);
                // Auto-measure lets the RecyclerView size itself from its children, for these
                // three types only.
                lm.setAutoMeasureEnabled(true);
                recyclerView.setLayoutManager(lm);
            } else {
                // Vertical grid
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), config.spanCount, RecyclerView.VERTICAL, false));
            }
        }
        
        // Order matters: sortModel must exist before loadData calls it, and the adapter must exist
        // before data arrives, because updateAdapterData writes only into an adapter that is not
        // null.
        createSortModel();
        createAdapter();
        loadData();
    }
    
    /**
     * 创建数据获取模型
     */
    private void createSortModel() {
        // Read once. The anonymous callback keeps sortApi so onFailed can check for the search
        // category.
        String type = config.type;
        ISortApi sortApi = config.sortApi;
        
        // Both the category URL and the data URL come from config. Results come back through the
        // DataCallBack below, never as a return value.
        sortModel = new SortModel(
                getContext(),
                config.typeUrl,
                config.dataUrl,
                type,
                new SortModel.DataCallBack() {
                    @Override
                    public void onDataLoaded(List list, String tabId) {
                        // Hands the list to the ViewModel, whose sticker live data the onResume
                        // observer passes to onDataLoaded. After onDestroy the result is dropped
                        // because viewModel is null.
                        if (viewModel != null) {
                            viewModel.postStickers(list);
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        // Only the search category shows the not-found view on failure, and only
                        // while a binding exists. Other categories keep whatever list they already
                        // show.
                        if ("search".equals(sortApi.getId()) && binding != null){
                            showEmptyState();
                        }
                        // Clearing loading lets the next onResume call loadData again if items is
                        // still empty.
                        loading = false;
                    }
                }
        );
    }
    
    /**
     * 根据分类类型创建对应的适配器
     */
    private void createAdapter() {
        // Runs once for each created view and creates exactly one adapter, chosen by config.type.
        // Each click listener forwards this fragment's sortApi so the listener knows the category.
        if (config == null) {
            return;
        }
        final String type = config.type;
        final ISortApi sortApi = config.sortApi;
        // Marks a load in progress. loadData sets it again, and only onDataLoaded or onFailed
        // clears it.
        loading = true;

        // Plain subtitle list. The true argument and the Glide manager tied to this fragment go to
        // the adapter constructor.
        if ("sub_title".equals(type)) {
            subtitleAdapter = new SubtitleAdapter(getContext(), true, Glide.with(this));
            subtitleAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos, Object config) {
                    if (selectionListener != null) {
                        selectionListener.onItemClick(pos, config, sortApi);
                    }
                }
            });
            // Setting the adapter here, before data arrives, lets updateAdapterData find a
            // non-null field when results come in.
            recyclerView.setAdapter(subtitleAdapter);
        } else if ("filter_cube".equals(type) || "filter2".equals(type) ||"filter_cube".equals(type)) {
            // If the fragment has no Context at this point, no filter adapter is created and the
            // list stays empty for this view.
            if (getContext() != null) {
                // The last argument is true only for the collected-filters category,
                // "_collect_id".
                filterLookupAdapter = new FilterLookupAdapter(getContext(), Glide.with(this), "_collect_id".equals(sortApi.getId()));
                // With reselect allowed, tapping the selected filter again still reaches the
                // listener, as far as the adapter honours this flag.
                filterLookupAdapter.setAllowReselect(true);
                // 非平板时用分类的背景色做标题背景
                if (!TextUtils.isEmpty(sortApi.getBgColor()) && !SdkEntry.getSdkService().getUIConfig().isPad()) {
                    // The category's background colour is used for the title only when one is set
                    // and the UI is not the pad layout.
                    filterLookupAdapter.setTitleBgColor(sortApi.getBgColorValue());
                }
                filterLookupAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos, Object config) {
                        if (selectionListener != null) {
                            selectionListener.onItemClick(pos, config, sortApi);
                        }
                    }
                });
                recyclerView.setAdapter(filterLookupAdapter);
            }
        } else if ("specialeffects".equals(type)) {
            if (getContext() != null) {
                effectsAdapter = new EffectsDataAdapter(getContext(), Glide.with(this));
                // Player and video are fetched through the callback each time, so setVideoPlayer
                // may be called after this adapter exists.
                effectsAdapter.setCallBack(new EffectsDataAdapter.OnCallBack() {
                    @Override
                    public VirtualVideo getVirtualVideo() {
                        return virtualVideo;
                    }

                    @Override
                    public void onEffectClick(int position, String path) {
                        if (selectionListener != null) {
                            // Effects report the clicked item's path string as the item, where
                            // other types pass their data object.
                            selectionListener.onItemClick(position, path, sortApi);
                        }
                    }

                    @Override
                    public VirtualVideoView getPlayer() {
                        return player;
                    }
                });
                // Reselect is always allowed for effects, independent of config.enableRepeat.
                effectsAdapter.setAllowReselect(true);
                recyclerView.setAdapter(effectsAdapter);
            }
        } else if ("stickers".equals(type)) {
            stickerAdapter = new StickerDataAdapter(getContext(), Glide.with(this));
            stickerAdapter.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(int pos, Object config) {
                    if (selectionListener != null) {
                        selectionListener.onItemClick(pos, config, sortApi);
                    }
                }
            });
            recyclerView.setAdapter(stickerAdapter);
        } else if ("effect_faceblock".equals(type)) {
            faceBlockAdapter = new StickerDataAdapter(getContext(), Glide.with(this));
            // Face-block items are shown without edit mode. updateAdapterData never changes this,
            // unlike the sticker adapter.
            faceBlockAdapter.setEditMode(false);
            faceBlockAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos, Object config) {
                    if (selectionListener != null) {
                        selectionListener.onItemClick(pos, config, sortApi);
                    }
                }
            });
            recyclerView.setAdapter(faceBlockAdapter);
        } else if ("templatecover".equals(type)) {
            coverTemplateAdapter = new CoverTemplateAdapter(getContext(), Glide.with(this));
            coverTemplateAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos, Object config) {
                    if (selectionListener != null) {
                        selectionListener.onItemClick(pos, config, sortApi);
                    }
                }
            });
            recyclerView.setAdapter(coverTemplateAdapter);
        } else if ("ani_sticker".equals(type)) {
            // The third constructor argument is 0 here and for the other animation adapters; only
            // effect_subtitle passes a layout resource.
            stickerAnimAdapter = new AnimDataAdapter(getContext(), Glide.with(this), 0);
            stickerAnimAdapter.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(int pos, Object config) {
                    // Scrolls the clicked item toward the centre. "ani_sticker" always uses
                    // CenterLayoutManager when horizontal.
                    recyclerView.smoothScrollToPosition(pos);
                    if (selectionListener != null) {
                        selectionListener.onItemClick(pos, config, sortApi);
                    }
                }
            });
            recyclerView.setAdapter(stickerAnimAdapter);
        } else if ("transition".equals(type)) {
            transitionAdapter = new TransitionAdapter(getContext(), Glide.with(this));
            transitionAdapter.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(int pos, Object config) {
                    // Position -1 is ignored, so the listener never receives a click without a
                    // row.
                    if (pos != -1) {
                        if (selectionListener != null) {
                            selectionListener.onItemClick(pos, config, sortApi);
                        }
                    }
                }
            });
            recyclerView.setAdapter(transitionAdapter);
        } else if ("text_template".equals(type) || "caption_template".equals(type)) {
            // One adapter class serves both "text_template" and "caption_template". loadData
            // passes the type on to tell them apart.
            textTemplateAdapter = new SubtitleTemplateAdapter(getContext(), Glide.with(this));
            textTemplateAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos, Object config) {
                    if (pos != -1) {
                        if (selectionListener != null) {
                            selectionListener.onItemClick(pos, config, sortApi);
                        }
                    }
                }
            });
            recyclerView.setAdapter(textTemplateAdapter);
        } else if ("text_template_pag".equals(type)) {
            // Same adapter class as textTemplateAdapter, kept in its own field so the dispatch
            // chains reach it.
            textTemplatePagAdapter = new SubtitleTemplateAdapter(getContext(), Glide.with(this));
            textTemplatePagAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos, Object config) {
                    if (pos != -1) {
                        if (selectionListener != null) {
                            selectionListener.onItemClick(pos, config, sortApi);
                        }
                    }
                }
            });
            recyclerView.setAdapter(textTemplatePagAdapter);
        } else if ("text_anim_pag".equals(type)) {
            // Animated text templates use the same class and the same loader as text_template_pag.
            textAnimPagAdapter = new SubtitleTemplateAdapter(getContext(), Glide.with(this));
            textAnimPagAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos, Object config) {
                    if (pos != -1) {
                        if (selectionListener != null) {
                            selectionListener.onItemClick(pos, config, sortApi);
                        }
                    }
                }
            });
            recyclerView.setAdapter(textAnimPagAdapter);
        } else if ("ani_subtitle".equals(type)) {
            subtitleAnimAdapter = new AnimDataAdapter(getContext(), Glide.with(this), 0);
            subtitleAnimAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos, Object config) {
                    recyclerView.smoothScrollToPosition(pos);
                    if (selectionListener != null) {
                        selectionListener.onItemClick(pos, config, sortApi);
                    }
                }
            });
            recyclerView.setAdapter(subtitleAnimAdapter);
        } else if ("effect_subtitle".equals(type)) {
            // Items use the caption animation layout. updateAdapterData also adds a custom entry
            // for one named category.
            effectSubtitleAdapter = new AnimDataAdapter(getContext(), Glide.with(this), R.layout.vemultitrack_caption_item_anim);
            effectSubtitleAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos, Object config) {
                    // Every click scrolls, because effect_subtitle always uses CenterLayoutManager
                    // when horizontal.
                    recyclerView.smoothScrollToPosition(pos);
                    if (selectionListener != null) {
                        selectionListener.onItemClick(pos, config, sortApi);
                    }
                }
            });
            recyclerView.setAdapter(effectSubtitleAdapter);
        } else if ("animate2".equals(type)) {
            animateAdapter = new AnimDataAdapter(getContext(), Glide.with(this), 0);
            animateAdapter.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(int pos, Object config) {
                    if (selectionListener != null) {
                        selectionListener.onItemClick(pos, config, sortApi);
                    }
                }
            });
            recyclerView.setAdapter(animateAdapter);
        } else if ("books_style".equals(type)) {
            booksStyleAdapter = new BooksStyleAdapter(getContext(), Glide.with(this));
            booksStyleAdapter.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(int pos, Object config) {
                    if (selectionListener != null) {
                        selectionListener.onItemClick(pos, config, sortApi);
                    }
                }
            });
            recyclerView.setAdapter(booksStyleAdapter);
        } else if ("cloud_video".equals(type)) {
            materialLibraryAdapter = new MaterialLibraryAdapter(getContext(), Glide.with(this));
            materialLibraryAdapter.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(int pos, Object config) {
                    if (selectionListener != null) {
                        selectionListener.onItemClick(pos, config, sortApi);
                    }
                }
            });
            recyclerView.setAdapter(materialLibraryAdapter);
        } else if ("font_family_2".equals(type)) {
            // The font adapter gets the whole config, as captionPk, category and subcategory
            // adapters do.
            fontAdapter = new FontNewAdapter(getContext(), config, Glide.with(this));
            fontAdapter.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(int pos, Object config) {
                    if (selectionListener != null) {
                        selectionListener.onItemClick(pos, config, sortApi);
                    }
                }
            });
            recyclerView.setAdapter(fontAdapter);
        } else if ("colortext".equals(type)) {
            flowerAdapter = new FlowerAdapter(getContext(), Glide.with(this));
            flowerAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos, Object config) {
                    if (selectionListener != null) {
                        selectionListener.onItemClick(pos, config, sortApi);
                    }
                }
            });
            recyclerView.setAdapter(flowerAdapter);
        } else if ("smart_packaging".equals(type)) {
            captionPkAdapter = new CaptionPkAdapter(getContext(), config, Glide.with(this));
            // Cover size, reselect and download-on-click all come from config, so two fragments of
            // the same type can act differently.
            captionPkAdapter.setImageSize(config.thumbSize);
            captionPkAdapter.setAllowReselect(config.enableRepeat);
            captionPkAdapter.setDownloadOnClick(config.autoDown);
            captionPkAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos, Object config) {
                    // Smooth scrolling only with CenterLayoutManager. These adapters can end up in
                    // any of the layouts chosen above.
                    if (recyclerView.getLayoutManager() instanceof CenterLayoutManager) {
                        recyclerView.smoothScrollToPosition(pos);
                    }
                    if (selectionListener != null) {
                        selectionListener.onItemClick(pos, config, sortApi);
                    }
                }
            });
            recyclerView.setAdapter(captionPkAdapter);
        } else if (config.hideName) {
            // Picked by the boolean field config.hideName. The hideName(String) method used in
            // updateAdapterData is a separate per-name filter.
            categoryAdapter = new CategoryAdapter(getContext(), config, Glide.with(this));
            // Item layout and cover size come from config, so the same adapter can draw several
            // styles.
            categoryAdapter.setLayoutId(config.layoutId);
            categoryAdapter.setCoverSize(config.thumbSize);
            categoryAdapter.setAllowReselect(config.enableRepeat);
            categoryAdapter.setAutoDownload(config.autoDown);
            categoryAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos, Object config) {
                    if (recyclerView.getLayoutManager() instanceof CenterLayoutManager) {
                        recyclerView.smoothScrollToPosition(pos);
                    }
                    if (selectionListener != null) {
                        selectionListener.onItemClick(pos, config, sortApi);
                    }
                }
            });
            recyclerView.setAdapter(categoryAdapter);
        } else {
            // Final fallback when hideName is false. Its selection and download go through
            // selectAndDownload in refreshItem.
            subcategoryNameAdapter = new CategoryNameAdapter(getContext(), config, Glide.with(this));
            subcategoryNameAdapter.setAllowReselect(config.enableRepeat);
            subcategoryNameAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos, Object config) {
                    if (recyclerView.getLayoutManager() instanceof CenterLayoutManager) {
                        recyclerView.smoothScrollToPosition(pos);
                    }
                    if (selectionListener != null) {
                        selectionListener.onItemClick(pos, config, sortApi);
                    }
                }
            });
            recyclerView.setAdapter(subcategoryNameAdapter);
        }
    }
    
    /**
     * 加载数据
     */
    private void loadData() {
        // Called from setupLayoutManager, and again from onResume when nothing is loading and
        // items is empty.
        if (config == null) {
            return;
        }

        // The chain mirrors createAdapter. Any type not named here goes through
        // sortModel.getCategory(sortApi) with the whole category object.
        String type = config.type;
        final ISortApi sortApi = config.sortApi;
        // The local branches below fill items at once and leave loading true; the remote branches
        // wait for onDataLoaded or onFailed to clear it.
        loading = true;

        if ("sub_title".equals(type)) {
            // Remote calls return nothing. Their result arrives later through the SortModel
            // callback.
            sortModel.getSubtitle(sortApi.getId());
        } else if ("font_family_2".equals(type)) {
            // The collected-fonts category is built locally. With two stored fonts, items becomes
            // [import entry, font1, font2].
            if ("_collect_id".equals(sortApi.getId())) {
                // No network wait happens here, so any loading dialog already shown is dismissed.
                SysAlertDialog.cancelLoadingDialog();
                items.clear();
                ICategoryApi category = new ICategoryApi();
                category.setId(getString(R.string.local));
                category.setName(getString(R.string.vemultitrack_import_ttf));
                items.addAll(FontData.getInstance().getAll());
                // The import entry is added at index 0 after the fonts, so it is always first.
                items.add(0, category);
                // A null keyword means no item is selected after the refresh.
                updateAdapterData(null);
            } else
                sortModel.getCategory(sortApi.getId());
        } else if ("filter_cube".equals(type) || "filter2".equals(type) ||"filter_cube".equals(type)) {
            if ("_collect_id".equals(sortApi.getId())) {
                SysAlertDialog.cancelLoadingDialog();
                items.clear();
                // Collected filters are read from CollectUtils, with no network call.
                items.addAll(CollectUtils.getCollectedFilters());
                updateAdapterData(null);
            } else
                sortModel.getFilterData(sortApi.getType(), sortApi.getId(), sortApi.getName());
        } else if ("specialeffects".equals(type)) {
            if ("_collect_id".equals(sortApi.getId())) {
                SysAlertDialog.cancelLoadingDialog();
                items.clear();
                items.addAll(CollectUtils.getCollectedEffects());
                updateAdapterData(null);
            } else if ("_history_id".equals(sortApi.getId())) {
                SysAlertDialog.cancelLoadingDialog();
                items.clear();
                // If the ViewModel has already been cleared, items stays empty and an empty list
                // is shown.
                if (viewModel != null) viewModel.addEffectHistory(items);
                updateAdapterData(null);
            } else
                sortModel.getEffectsData(type, sortApi.getId(), sortApi.getName());
        } else if ("stickers".equals(type)) {
            if ("_collect_id".equals(sortApi.getId())) {
                SysAlertDialog.cancelLoadingDialog();
                items.clear();
                items.addAll(CollectUtils.getCollectedStickers());
                updateAdapterData(null);
            } else if ("_history_id".equals(sortApi.getId())) {
                SysAlertDialog.cancelLoadingDialog();
                items.clear();
                if (viewModel != null) viewModel.addStickerHistory(items);
                updateAdapterData(null);
            } else
                sortModel.getStickerData(type, sortApi.getId());
        } else if ("effect_faceblock".equals(type)) {
            //挡脸
            sortModel.getShelterFromData(sortApi.getId());
        } else if ("templatecover".equals(type)) {//封面模板
            // Cover templates load by category id.
            sortModel.getCoverTemplate(sortApi.getId());
        } else if ("ani_sticker".equals(type)) {
            // Both the category id and name are sent.
            sortModel.getStickerAnim(sortApi.getId(), sortApi.getName());
        } else if ("transition".equals(type)) {
            // The transition loader also takes a Context, which can be null once the fragment is
            // detached.
            sortModel.getTransition(getContext(), sortApi.getId());
        } else if ("text_template".equals(type) || "caption_template".equals(type)) {
            // The type is passed because this call serves both text_template and caption_template.
            sortModel.getSubtitleTemplate(sortApi.getId(), type);
        } else if ("text_template_pag".equals(type)) {
            sortModel.getSubtitleTemplatePag(sortApi.getId());
        } else if ("text_anim_pag".equals(type)) {
            // Loaded the same way as text_template_pag. The two differ only in the adapter field
            // that receives the list.
            sortModel.getSubtitleTemplatePag(sortApi.getId());
        } else if ("ani_subtitle".equals(type)) {
            // The word-animation loader gets a fixed type string that matches this branch.
            sortModel.getWordAnim("ani_subtitle", sortApi.getId(), sortApi.getName());
        } else if ("effect_subtitle".equals(type)) {
            sortModel.getWordAnim("effect_subtitle", sortApi.getId(), sortApi.getName());
        } else if ("animate2".equals(type)) {
            // Integer.parseInt throws NumberFormatException if the category type is not a decimal
            // integer, so animate2 categories need a numeric type.
            sortModel.getNewAnim(sortApi.getId(), Integer.parseInt(sortApi.getType()));
        } else if ("books_style".equals(type)) {
            sortModel.getBooksStyle(sortApi.getId());
        } else if ("cloud_video".equals(type)) {
            // In the search category the category name is sent as the query. Otherwise the
            // category id is sent.
            if ("search".equals(sortApi.getId())) {
                sortModel.getMaterial(true, sortApi.getName());
            } else {
                sortModel.getMaterial(false, sortApi.getId());
            }
        } else if ("colortext".equals(type)) {
            // Color-text categories load by id. The fallback after this branch passes the whole
            // sortApi.
            sortModel.getFlower(sortApi.getId());
        } else
            sortModel.getCategory(sortApi);
    }

    /**
     * Check if the sortApi in this fragment's config matches the given id.
     * If it does, clear the selection in this fragment's adapters.
     *
     * @param id The id of the newly selected sortApi
     * @return true if this fragment's config id matches the given id, false otherwise
     */
    public boolean clearSelectionIfMatch(String id) {
        // Lets a host walk all category fragments after a selection and clear this one when it
        // matches.
        if (config == null) {
            return false;
        }
        ISortApi currentSortApi = config.sortApi;
        // TextUtils.equals treats two nulls as equal, so a null id matches a category whose id is
        // also null. selectIfMatch handles null differently.
        if (TextUtils.equals(id, currentSortApi.getId())) {
            // Match - clear selection
            setSelectedPosition(-1);
            // The -1 selection goes through setSelectedPosition, which also scrolls to the
            // position the adapter reports.
            return true;
        }
        return false;
    }

    /**
     * Post keyword to ViewModel for adapter to handle
     */
    public void postKeyword(String keyword) {
        // postValue hands the value to the main thread. The observer added in onViewCreated then
        // calls applySearch unless the keyword is empty.
        if (viewModel != null) {
            viewModel.getEffectLiveData().postValue(keyword);
        }
    }
    
    /**
     * Scroll to and select the item at the specified position, then return it
     */
    public Object getItemAt(int pos) {
        // Scrolls first, then selects, then returns the item. The return type depends on the
        // active adapter, and null comes back when no adapter or font adapter is set.
        scrollTo(pos);
        if (subtitleAdapter != null) {
            subtitleAdapter.setSelectedPosition(pos);
            return subtitleAdapter.getStyle(pos);
        } else if (filterLookupAdapter != null) {
            filterLookupAdapter.setSelectedPosition(pos);
            return filterLookupAdapter.getItem(pos);
        } else if (effectsAdapter != null) {
            effectsAdapter.setSelectedPosition(pos);
            return effectsAdapter.getItem(pos);
        } else if (stickerAdapter != null) {
            stickerAdapter.setSelectedPosition(pos);
            return stickerAdapter.getStyle(pos);
        } else if (faceBlockAdapter != null) {
            faceBlockAdapter.setSelectedPosition(pos);
            return faceBlockAdapter.getStyle(pos);
        } else if (transitionAdapter != null) {
            transitionAdapter.setSelectedPosition(pos);
            return transitionAdapter.getItemAt(pos);
        } else if (stickerAnimAdapter != null) {
            stickerAnimAdapter.setSelectedPosition(pos);
            return stickerAnimAdapter.getItem(pos);
        } else if (textTemplateAdapter != null) {
            textTemplateAdapter.setSelectedPosition(pos);
            return textTemplateAdapter.getTemplate(pos);
        } else if (textTemplatePagAdapter != null) {
            textTemplatePagAdapter.setSelectedPosition(pos);
            return textTemplatePagAdapter.getTemplate(pos);
        } else if (textAnimPagAdapter != null) {
            textAnimPagAdapter.setSelectedPosition(pos);
            return textAnimPagAdapter.getTemplate(pos);
        } else if (subtitleAnimAdapter != null) {
            subtitleAnimAdapter.setSelectedPosition(pos);
            return subtitleAnimAdapter.getItem(pos);
        } else if (effectSubtitleAdapter != null) {
            effectSubtitleAdapter.setSelectedPosition(pos);
            return effectSubtitleAdapter.getItem(pos);
        } else if (animateAdapter != null) {
            animateAdapter.setSelectedPosition(pos);
            return animateAdapter.getItem(pos);
        } else if (booksStyleAdapter != null) {
            booksStyleAdapter.setSelectedPosition(pos);
            return booksStyleAdapter.getImageBean(pos);
        } else if (materialLibraryAdapter != null) {
            materialLibraryAdapter.setSelectedPosition(pos);
            return materialLibraryAdapter.getItem(pos);
        } else if (captionPkAdapter != null) {
            captionPkAdapter.setSelectedPosition(pos);
            return captionPkAdapter.getItem(pos);
        } else if (categoryAdapter != null) {
            categoryAdapter.setSelectedPosition(pos);
            return categoryAdapter.getItem(pos);
        } else if (subcategoryNameAdapter != null) {
            subcategoryNameAdapter.setSelectedPosition(pos);
            return subcategoryNameAdapter.getItem(pos);
        } else if (coverTemplateAdapter != null) {
            coverTemplateAdapter.setSelectedPosition(pos);
            return coverTemplateAdapter.getItem(pos);
        } else if (flowerAdapter != null) {
            flowerAdapter.setSelectedPosition(pos);
            return flowerAdapter.getFlower(pos);
        }
        // Reached when no adapter in the chain exists, for example before setupLayoutManager ran
        // or after onDestroy.
        return null;
    }
    
    /**
     * Find position of item by ID/path
     */
    public int findPosition(String path) {
        // Returns the row index for a resource id or path through the active adapter's lookup.
        // Types with no branch here, such as effect_subtitle, books, cloud video, fonts and the
        // category adapters, fall through to -1.
        if (subtitleAdapter != null) {
            return subtitleAdapter.indexOfResourceId(path);
        } else if (filterLookupAdapter != null) {
            return filterLookupAdapter.findPositionByResourceId(path);
        } else if (effectsAdapter != null) {
            return effectsAdapter.findPositionById(path);
        } else if (stickerAdapter != null) {
            return stickerAdapter.indexOfResourceId(path);
        } else if (faceBlockAdapter != null) {
            return faceBlockAdapter.indexOfResourceId(path);
        } else if (transitionAdapter != null) {
            return transitionAdapter.indexOfResourceId(path);
        } else if (stickerAnimAdapter != null) {
            return stickerAnimAdapter.indexOfResource(path);
        } else if (textTemplateAdapter != null) {
            return textTemplateAdapter.indexOfResourceId(path);
        } else if (textTemplatePagAdapter != null) {
            return textTemplatePagAdapter.indexOfResourceId(path);
        } else if (textAnimPagAdapter != null) {
            return textAnimPagAdapter.indexOfResourceId(path);
        } else if (subtitleAnimAdapter != null) {
            return subtitleAnimAdapter.indexOfResource(path);
        } else if (animateAdapter != null) {
            return animateAdapter.indexOfResource(path);
        } else if (coverTemplateAdapter != null) {
            return coverTemplateAdapter.findPositionById(path);
        } else if (flowerAdapter != null) {
            return flowerAdapter.findPositionByResourceId(path);
        }
        return -1;
    }
    
    /**
     * 显示空结果提示
     */
    public final void showEmptyState() {
        // Swaps the list container for the not-found view. The listener still gets the current
        // items, which may be empty, so it stays in step.
        binding.stubSearchNotFound.setVisibility(View.VISIBLE);
        binding.nestData.setVisibility(View.GONE);
        if (selectionListener != null) {
            selectionListener.onItemsChanged(config.currentIndex, items);
        }
    }

    /**
     * 刷新指定位置的项，触发下载
     */
    public void refreshItem(int position) {
        // Starts the download for the given row. The category and caption adapters select it as
        // well.
        if (subtitleAdapter != null) {
            subtitleAdapter.startDownload(position);
        } else if (filterLookupAdapter != null) {
            filterLookupAdapter.startDownload(position);
        } else if (stickerAdapter != null) {
            // Stickers and face blocks start only when the row's view is laid out.
            // findViewByPosition returns null for rows off screen, so those calls are dropped.
            if (recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager().findViewByPosition(position) != null)
                stickerAdapter.startDownload(position);
        } else if (faceBlockAdapter != null) {
            if (recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager().findViewByPosition(position) != null)
                faceBlockAdapter.startDownload(position);
        } else if (stickerAnimAdapter != null) {
            stickerAnimAdapter.startDownload(position);
        } else if (transitionAdapter != null) {
            transitionAdapter.startDownload(position);
        } else if (effectsAdapter != null) {
            effectsAdapter.startDownload(position);
        } else if (textTemplateAdapter != null) {
            textTemplateAdapter.startDownload(position);
        } else if (textTemplatePagAdapter != null) {
            textTemplatePagAdapter.startDownload(position);
        } else if (textAnimPagAdapter != null) {
            textAnimPagAdapter.startDownload(position);
        } else if (subtitleAnimAdapter != null) {
            subtitleAnimAdapter.startDownload(position);
        } else if (effectSubtitleAdapter != null) {
            effectSubtitleAdapter.startDownload(position);
        } else if (animateAdapter != null) {
            animateAdapter.startDownload(position);
        } else if (booksStyleAdapter != null) {
            booksStyleAdapter.startDownload(position);
        } else if (materialLibraryAdapter != null) {
            materialLibraryAdapter.startDownload(position);
        } else if (categoryAdapter != null) {
            // Category-style adapters select and download together, so a refresh here also moves
            // the selection.
            categoryAdapter.selectAndDownload(position);
        } else if (subcategoryNameAdapter != null) {
            subcategoryNameAdapter.selectAndDownload(position);
        } else if (coverTemplateAdapter != null) {
            coverTemplateAdapter.startDownload(position);
        } else if (captionPkAdapter != null) {
            captionPkAdapter.selectAndDownload(position);
        }
    }

    /**
     * Handle data loaded from ViewModel
     */
    public final void onDataLoaded(List list) {
        // Runs on the main thread from the live-data observer. It replaces items completely, and a
        // null list leaves items empty.
        SysAlertDialog.cancelLoadingDialog();
        items.clear();
        if (list != null && !list.isEmpty())
            items.addAll(list);
        // Only the search category toggles between the not-found view and the list. Other
        // categories never show the empty view from here.
        if ("search".equals(config.sortApi.getId())) {
            if (list == null || list.isEmpty()) {
                showEmptyState();
            } else {
                binding.stubSearchNotFound.setVisibility(View.GONE);
                binding.nestData.setVisibility(View.VISIBLE);
            }
        }
        // loading is cleared before the refresh so that onResume can reload if the new list is
        // empty.
        loading = false;
        // Uses a keyword stored earlier by selectWithKeyword, then clears it. Example: "abc"
        // stored before the data arrived is selected once, and a later reload selects nothing.
        updateAdapterData(pendingKeyword);
        pendingKeyword = null;
    }
    
    /**
     * Reload collected/history data and select the item matching the keyword
     */
    public final void applySearch(String keyword) {
        // Reached from the effect live data when a non-empty keyword is posted. Only collected or
        // history categories of stickers, filters and effects, and collected fonts, react; other
        // categories ignore the keyword.
        if (config == null) {
            return;
        }

        // Handle based on current adapter type
        if (stickerAdapter != null) {
            // Reloads the collected stickers and selects by icon. It fills the adapter directly
            // instead of calling updateAdapterData, so the listener is not told and edit mode and
            // audio hiding are not set again.
            if ("_collect_id".equals(config.sortApi.getId())) {
                SysAlertDialog.cancelLoadingDialog();
                items.clear();
                items.addAll(CollectUtils.getCollectedStickers());
                ArrayList<StyleInfo> t = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    // Every collected entry is cast to StyleInfo. Any other type in the list
                    // throws ClassCastException.
                    t.add((StyleInfo) items.get(i));
                }
                stickerAdapter.setStyles(t, -1);
                stickerAdapter.selectByIcon(keyword);
            } else if ("_history_id".equals(config.sortApi.getId())) {
                // History goes through updateAdapterData, which also selects the item whose icon
                // matches the keyword.
                SysAlertDialog.cancelLoadingDialog();
                items.clear();
                if (viewModel != null) viewModel.addStickerHistory(items);
                updateAdapterData(keyword);
            }
        } else if (filterLookupAdapter != null) {
            // Filters react only in the collected category; history and remote filter categories
            // ignore the keyword.
            if ("_collect_id".equals(config.sortApi.getId())) {
                items.clear();
                items.addAll(CollectUtils.getCollectedFilters());
                ArrayList<WebFilterInfo> t = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    t.add((WebFilterInfo) items.get(i));
                }
                filterLookupAdapter.setItems(t, -1);
                // Selection is matched by file for filters and effects, and by icon for stickers.
                filterLookupAdapter.selectByFile(keyword);
            }
        } else if (effectsAdapter != null) {
            if ("_collect_id".equals(config.sortApi.getId())) {
                items.clear();
                items.addAll(CollectUtils.getCollectedEffects());
                ArrayList<EffectFilterInfo> t = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    t.add((EffectFilterInfo) items.get(i));
                }
                effectsAdapter.setData(t, -1);
                effectsAdapter.selectByFile(keyword);
            } else if ("_history_id".equals(config.sortApi.getId())) {
                // Effect history is refilled from the ViewModel, and the keyword is selected
                // through updateAdapterData.
                SysAlertDialog.cancelLoadingDialog();
                items.clear();
                if (viewModel != null) viewModel.addEffectHistory(items);
                updateAdapterData(keyword);
            }
        } else if (fontAdapter != null && "_collect_id".equals(config.sortApi.getId())) {
            // Builds the same list as loadData's collect branch: the import entry first, then the
            // stored fonts. This runs only for the collected-fonts category.
            items.clear();
            ICategoryApi category = new ICategoryApi();
            category.setName(getString(R.string.vemultitrack_import_ttf));
            category.setId(getString(R.string.local));
            items.add(category);

            items.addAll(FontData.getInstance().getAll());
            
            ArrayList<ICategoryApi> t = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                t.add((ICategoryApi) items.get(i));
            }
            // Filled straight into the adapter, so the default-font entry that updateAdapterData
            // adds for one named category is not added here, and the listener is not told.
            fontAdapter.updateItems(t, -1);
            fontAdapter.selectById(keyword);
        }
    }

    /**
     * 滚动到指定位置
     */
    public void scrollTo(int pos) {
        // Smooth scrolling is used only with CenterLayoutManager and a position above 0. Position
        // 0 or any other manager jumps straight there, for example scrollTo(0) always jumps.
        if (recyclerView != null) {
            if (recyclerView.getLayoutManager() instanceof CenterLayoutManager && pos > 0) {
                recyclerView.smoothScrollToPosition(pos);
            } else {
                recyclerView.scrollToPosition(pos);
            }
        }
    }

    /**
     * 滚动到最后一项
     */
    public void scrollToEnd() {
        // The target is the last index of items, not of the adapter. Adapters that get a leading
        // "none" entry have one more row, so this stops one row short of their end.
        if (items != null && !items.isEmpty()) {
            scrollTo(items.size() - 1);
        }
    }

    /**
     * 选中指定项
     */
    public void selectItem(String path) {
        // Looks up the row for the path, selects it, then scrolls to whatever position the adapter
        // now reports. A lookup with no match passes the adapter's not-found value through.
        if (subtitleAdapter != null) {
            subtitleAdapter.setSelectedPosition(subtitleAdapter.indexOfResourceId(path));
            scrollTo(subtitleAdapter.getSelectedPosition());
        } else if (filterLookupAdapter != null) {
            filterLookupAdapter.setSelectedPosition(filterLookupAdapter.findPositionByResourceId(path));
            scrollTo(filterLookupAdapter.getSelectedPosition());
        } else if (effectsAdapter != null) {
            effectsAdapter.setSelectedPosition(effectsAdapter.findPositionById(path));
            scrollTo(effectsAdapter.getSelectedPosition());
        } else if (stickerAdapter != null) {
            stickerAdapter.setSelectedPosition(stickerAdapter.indexOfResourceId(path));
            scrollTo(stickerAdapter.getSelectedPosition());
        } else if (faceBlockAdapter != null) {
            faceBlockAdapter.setSelectedPosition(faceBlockAdapter.indexOfResourceId(path));
            scrollTo(faceBlockAdapter.getSelectedPosition());
        } else if (transitionAdapter != null) {
            transitionAdapter.setSelectedPosition(transitionAdapter.indexOfResourceId(path));
            scrollTo(transitionAdapter.getSelectedPosition());
        } else if (stickerAnimAdapter != null) {
            stickerAnimAdapter.setSelectedPosition(stickerAnimAdapter.indexOfResource(path));
            scrollTo(stickerAnimAdapter.getSelectedPosition());
        } else if (textTemplateAdapter != null) {
            textTemplateAdapter.setSelectedPosition(textTemplateAdapter.indexOfResourceId(path));
            scrollTo(textTemplateAdapter.getSelectedPosition());
        } else if (textTemplatePagAdapter != null) {
            textTemplatePagAdapter.setSelectedPosition(textTemplatePagAdapter.indexOfResourceId(path));
            scrollTo(textTemplatePagAdapter.getSelectedPosition());
        } else if (textAnimPagAdapter != null) {
            textAnimPagAdapter.setSelectedPosition(textAnimPagAdapter.indexOfResourceId(path));
            scrollTo(textAnimPagAdapter.getSelectedPosition());
        } else if (subtitleAnimAdapter != null) {
            subtitleAnimAdapter.setSelectedPosition(subtitleAnimAdapter.indexOfResource(path));
            scrollTo(subtitleAnimAdapter.getSelectedPosition());
        } else if (effectSubtitleAdapter != null) {
            // The effect_subtitle adapter is the only one here whose lookup result is first kept
            // in a local variable.
            int resIndex = effectSubtitleAdapter.indexOfResource(path);
            effectSubtitleAdapter.setSelectedPosition(resIndex);
            scrollTo(effectSubtitleAdapter.getSelectedPosition());
        } else if (animateAdapter != null) {
            animateAdapter.setSelectedPosition(animateAdapter.indexOfResource(path));
            scrollTo(animateAdapter.getSelectedPosition());
        } else if (coverTemplateAdapter != null) {
            coverTemplateAdapter.setSelectedPosition(coverTemplateAdapter.findPositionById(path));
            scrollTo(coverTemplateAdapter.getSelectedPosition());
        } else if (captionPkAdapter != null) {
            captionPkAdapter.setSelectedPosition(captionPkAdapter.indexOfId(path));
            scrollTo(captionPkAdapter.getSelectedPosition());
        } else if (categoryAdapter != null) {
            categoryAdapter.setSelectedPosition(categoryAdapter.indexOfId(path));
            scrollTo(categoryAdapter.getSelectedPosition());
        } else if (subcategoryNameAdapter != null) {
            subcategoryNameAdapter.setSelectedPosition(subcategoryNameAdapter.indexOfId(path));
            scrollTo(subcategoryNameAdapter.getSelectedPosition());
        } else if (flowerAdapter != null) {
            flowerAdapter.setSelectedPosition(flowerAdapter.findPositionByResourceId(path));
            scrollTo(flowerAdapter.getSelectedPosition());
        } else if (fontAdapter != null) {
            fontAdapter.setSelectedPosition(fontAdapter.indexOfId(path));
            scrollTo(fontAdapter.getSelectedPosition());
        }
    }

    /**
     * Pending keyword to apply after data loads
     */
    public String pendingKeyword = null;
    
    /**
     * Untyped list shared by loadData, onDataLoaded, applySearch and updateAdapterData, and handed
     * to the listener as is. Its element type must match the active adapter, or the casts in
     * updateAdapterData throw ClassCastException.
     */
    public ArrayList items = new ArrayList();

    /**
     * Copies items into a typed list for the active adapter, adds fixed leading entries where a
     * type needs them, sets the data with a starting selection, then notifies the listener. Only
     * the effect_subtitle branch changes selectedIndex from -1.
     */
    public final void updateAdapterData(String keyword) {
        int selectedIndex = -1;
        if (flowerAdapter != null) {
            ArrayList<Flower> t = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                t.add((Flower) items.get(i));
            }
            // Passing -1 sets the data with no row selected.
            flowerAdapter.setData(t, -1);
        } else if (subtitleAdapter != null) {
            ArrayList<StyleInfo> t = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                t.add((StyleInfo) items.get(i));
            }
            subtitleAdapter.setData(t, -1);
        } else if (fontAdapter != null) {
            ArrayList<ICategoryApi> t = new ArrayList<>();
            // For the one category whose name equals this literal, a default-font entry goes
            // first. Example: three fonts give four rows, with the default at row 0.
            if(config.sortApi.getName().equals("基础")){
                ICategoryApi categoryApi = new ICategoryApi();
                categoryApi.setId(getString(R.string.default_ttf));
                categoryApi.setName(getString(R.string.default_ttf));
                t.add(categoryApi);
            }
            for (int i = 0; i < items.size(); i++) {
                t.add((ICategoryApi) items.get(i));
            }
            fontAdapter.updateItems(t, -1);
        } else if (coverTemplateAdapter != null) {
            // Cover templates receive the raw items list itself, not a typed copy.
            coverTemplateAdapter.setData(items, -1);
        } else if (filterLookupAdapter != null) {
            ArrayList<WebFilterInfo> t = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                t.add((WebFilterInfo) items.get(i));
            }
            filterLookupAdapter.setItems(t, -1);
        } else if (effectsAdapter != null) {
            ArrayList<EffectFilterInfo> t = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                t.add((EffectFilterInfo) items.get(i));
            }
            // The footer is always hidden in history. In other categories it follows
            // repeatEnabled.
            if ("_history_id".equals(config.sortApi.getId())) {
                effectsAdapter.setShowFooter(false);
            } else {
                effectsAdapter.setShowFooter(repeatEnabled);
            }
            effectsAdapter.setData(t, -1);
            // An empty or null keyword leaves the selection as setData left it.
            if (!TextUtils.isEmpty(keyword))
                effectsAdapter.selectByFile(keyword);
        } else if (stickerAdapter != null) {
            ArrayList<StyleInfo> t = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                t.add((StyleInfo) items.get(i));
            }
            // Audio is hidden only for the one category whose id equals this literal; every other
            // category shows it.
            stickerAdapter.setHideAudio("54119054".equals(config.sortApi.getId()));
            // History stickers are shown without edit mode. Other categories follow repeatEnabled,
            // which is true unless the host changes it.
            if ("_history_id".equals(config.sortApi.getId())) {
                stickerAdapter.setEditMode(false);
            } else {
                stickerAdapter.setEditMode(repeatEnabled);
            }
            stickerAdapter.setStyles(t, -1);
            if (!TextUtils.isEmpty(keyword)) {
                stickerAdapter.selectByIcon(keyword);
            }
        } else if (faceBlockAdapter != null) {
            ArrayList<StyleInfo> t = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                t.add((StyleInfo) items.get(i));
            }

            faceBlockAdapter.setHideAudio(false);
            faceBlockAdapter.setStyles(t, -1);
        } else if (transitionAdapter != null) {
            ArrayList<TransitionInfo> t = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                t.add((TransitionInfo) items.get(i));
            }
            transitionAdapter.setData(t, -1);
        } else if (stickerAnimAdapter != null) {
            ArrayList<AnimInfo> t = new ArrayList<>();
            // A "none" entry with no path is added first, so row n holds items[n-1]. Its third
            // argument is a drawable id written as a string.
            t.add(new AnimInfo(getString(R.string.anim_none), null, Integer.toString(R.drawable.none_gray)));
            for (int i = 0; i < items.size(); i++) {
                t.add((AnimInfo) items.get(i));
            }
            stickerAnimAdapter.setData(t);
        } else if (textTemplateAdapter != null) {
            ArrayList<WordTemplateInfo> t = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                t.add((WordTemplateInfo) items.get(i));
            }
            textTemplateAdapter.setData(t, -1);
        } else if (textTemplatePagAdapter != null) {
            ArrayList<WordTemplateInfo> t = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                t.add((WordTemplateInfo) items.get(i));
            }
            textTemplatePagAdapter.setData(t, -1);
        } else if (textAnimPagAdapter != null) {
            ArrayList<WordTemplateInfo> t = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                t.add((WordTemplateInfo) items.get(i));
            }
            textAnimPagAdapter.setData(t, -1);
        } else if (subtitleAnimAdapter != null) {
            ArrayList<AnimInfo> t = new ArrayList<>();
            t.add(new AnimInfo(getString(R.string.anim_none), null, Integer.toString(R.drawable.none_gray)));
            for (int i = 0; i < items.size(); i++) {
                AnimInfo info = (AnimInfo) items.get(i);
                // Entries rejected by config.hideName(name) are skipped, so row numbers no longer
                // follow items.
                if (config.hideName(info.getName()))continue;
                // Downloaded entries are given their registered animation id and paint mode before
                // display. Entries with no registration are added unchanged.
                if (info.isDownloaded()) {
                    RegisteredInfo registeredInfo = TemplateUtils.getRegisteredAnim(info);
                    if (registeredInfo != null) {
                        info.setAnimId(registeredInfo.getRegisterId(), registeredInfo.isKok());
                        info.setPaintMode(registeredInfo.isPaintMode());
                    }
                }
                t.add(info);
            }
            subtitleAnimAdapter.setData(t);
        } else if (effectSubtitleAdapter != null) {
            ArrayList<AnimInfo> t = new ArrayList<>();
            t.add(new AnimInfo(getString(R.string.anim_none), null, Integer.toString(R.drawable.none_gray)));
            // Only for the category named by this string resource, a "custom" entry goes at row 1,
            // right after "none". A keyword of "custom" selects it.
            if(getString(R.string.vemultitrack_caption_ktv_anim_name).equals(config.sortApi.getName())){
                AnimInfo animInfo = new AnimInfo("custom", null, "");
                animInfo.setNetworkId(config.sortApi.getId(), "custom");
                t.add(animInfo);
                if("custom".equals(keyword)){
                    selectedIndex = 1;
                }
            }

            // Checked once here, then used in the loop so an empty keyword selects nothing.
            boolean isKeywordEmpty = TextUtils.isEmpty(keyword);
            for (int i = 0; i < items.size(); i++) {
                AnimInfo info = (AnimInfo) items.get(i);
                if (config.hideName(info.getName()))continue;
                if (info.isDownloaded()) {
                    RegisteredInfo registeredInfo = TemplateUtils.getRegisteredAnim(info);
                    if (registeredInfo != null) {
                        info.setAnimId(registeredInfo.getRegisterId(), registeredInfo.isKok());
                        info.setPaintMode(registeredInfo.isPaintMode());
                    }
                }
                t.add(info);
                if (!isKeywordEmpty && TextUtils.equals(keyword, info.getResourceId())) {
                    // Tracks the row in t, not the index in items. Example: none, custom, then A
                    // hidden, B and C, with the keyword equal to C's resource id, give [none,
                    // custom, B, C] and index 3.
                    selectedIndex = t.size() - 1;
                }
            }
            // The data and the selection are set together. With no match the index stays -1, or 1
            // for "custom".
            effectSubtitleAdapter.setDataAndSelect(t, selectedIndex);

        } else if (animateAdapter != null) {
            ArrayList<AnimInfo> t = new ArrayList<>();
            t.add(new AnimInfo(getString(R.string.anim_none), null, Integer.toString(R.drawable.none_gray)));
            for (int i = 0; i < items.size(); i++) {
                t.add((AnimInfo) items.get(i));
            }
            animateAdapter.setData(t);
        } else if (booksStyleAdapter != null) {
            ArrayList<ImageBean> sub = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                sub.add((ImageBean) items.get(i));
            }
            booksStyleAdapter.setData(sub, -1);
        } else if (materialLibraryAdapter != null) {
            ArrayList<MaterialLibrary> sub = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                sub.add((MaterialLibrary) items.get(i));
            }
            materialLibraryAdapter.setItems(sub);
        } else if (captionPkAdapter != null) {
            ArrayList<ICategoryApi> t = new ArrayList<>();
            // With isNone, a placeholder with id "-1" goes at row 0 and is selected at the start.
            // Without it the selection is -1.
            if (config.isNone) {
                ICategoryApi categoryApi = new ICategoryApi("", "", getString(R.string.vemultitrack_none));
                categoryApi.setId("-1");
                t.add(categoryApi);
            }
            for (int i = 0; i < items.size(); i++) {
                t.add((ICategoryApi) items.get(i));
            }
            // The isNone rule here is the same for captionPk, category and subcategory adapters.
            captionPkAdapter.setData(t, config.isNone ? 0 : selectedIndex);
        } else if (categoryAdapter != null) {
            ArrayList<ICategoryApi> t = new ArrayList<>();
            if (config.isNone) {
                ICategoryApi categoryApi = new ICategoryApi("", "", getString(R.string.vemultitrack_none));
                categoryApi.setId("-1");
                t.add(categoryApi);
            }
            for (int i = 0; i < items.size(); i++) {
                t.add((ICategoryApi) items.get(i));
            }
            categoryAdapter.setItems(t, config.isNone ? 0 : selectedIndex);
        } else if (subcategoryNameAdapter != null) {
            ArrayList<ICategoryApi> t = new ArrayList<>();
            if (config.isNone) {
                ICategoryApi categoryApi = new ICategoryApi("", "", getString(R.string.vemultitrack_none));
                categoryApi.setId("-1");
                t.add(categoryApi);
            }
            for (int i = 0; i < items.size(); i++) {
                t.add((ICategoryApi) items.get(i));
            }
            subcategoryNameAdapter.setItems(t, config.isNone ? 0 : selectedIndex);
        }


        
        // 通知监听器数据已更新
        if (selectionListener != null) {
            // The listener gets the raw items without the added entries, together with
            // config.currentIndex to tell the fragments apart.
            selectionListener.onItemsChanged(config.currentIndex, items);
        }
    }

    /**
     * Passes the download progress or completion of one animation to the first animation adapter
     * that exists. Other types ignore the call.
     */
    public void setAnimState(String resourceId, int selectedPosition, boolean done, boolean canceled, int value) {
        if (subtitleAnimAdapter != null) {
            subtitleAnimAdapter.updateAnim(resourceId, selectedPosition, done, canceled, value);
        } else if (effectSubtitleAdapter != null) {
            effectSubtitleAdapter.updateAnim(resourceId, selectedPosition, done, canceled, value);
        } else if (animateAdapter != null) {
            animateAdapter.updateAnim(resourceId, selectedPosition, done, canceled, value);
        } else if (stickerAnimAdapter != null) {
            stickerAnimAdapter.updateAnim(resourceId, selectedPosition, done, canceled, value);
        }
    }




    /**
     * Releases state in this order: the ViewModel and RecyclerView references, the shared items,
     * each adapter's pending downloads, and finally the SortModel.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on, late SortModel callbacks and the history branches see null and skip their
        // work.
        viewModel = null;
        recyclerView = null;
        if (items != null) {
            // Clearing items also empties any list reference the listener kept from
            // onItemsChanged.
            items.clear();
        }

        // Recycle and cancel all adapter resources
        if (transitionAdapter != null) {
            // Each adapter's own cancel or clear method is called before its field is set to null.
            transitionAdapter.clearDownloads();
            transitionAdapter = null;
        }
        if (stickerAdapter != null) {
            stickerAdapter.clearDownloadingIds();
            stickerAdapter = null;
        }
        if (faceBlockAdapter != null) {
            faceBlockAdapter.clearDownloadingIds();
            faceBlockAdapter = null;
        }
        if (stickerAnimAdapter != null) {
            stickerAnimAdapter.clearDownloads();
            stickerAnimAdapter = null;
        }
        if (effectsAdapter != null) {
            effectsAdapter.cancelAllDownloads();
            effectsAdapter = null;
        }
        if (textTemplateAdapter != null) {
            textTemplateAdapter.cancelAllDownloads();
            textTemplateAdapter = null;
        }
        if (textTemplatePagAdapter != null) {
            textTemplatePagAdapter.cancelAllDownloads();
            textTemplatePagAdapter = null;
        }
        if (textAnimPagAdapter != null) {
            textAnimPagAdapter.cancelAllDownloads();
            textAnimPagAdapter = null;
        }
        if (subtitleAnimAdapter != null) {
            subtitleAnimAdapter.clearDownloads();
            subtitleAnimAdapter = null;
        }
        if (effectSubtitleAdapter != null) {
            effectSubtitleAdapter.clearDownloads();
            effectSubtitleAdapter = null;
        }
        if (animateAdapter != null) {
            animateAdapter.clearDownloads();
            animateAdapter = null;
        }
        if (booksStyleAdapter != null) {
            booksStyleAdapter.cancelAllDownloads();
            booksStyleAdapter = null;
        }
        if (materialLibraryAdapter != null) {
            materialLibraryAdapter.clearDownloads();
            materialLibraryAdapter = null;
        }
        if (captionPkAdapter != null) {
            captionPkAdapter.cancelAllDownloads();
            captionPkAdapter = null;
        }
        if (categoryAdapter != null) {
            categoryAdapter.cancelAll();
            categoryAdapter = null;
        }
        if (subcategoryNameAdapter != null) {
            subcategoryNameAdapter.cancelAll();
            subcategoryNameAdapter = null;
        }
        if (subtitleAdapter != null) {
            subtitleAdapter.cancelAllDownloads();
            subtitleAdapter = null;
        }
        if (filterLookupAdapter != null) {
            filterLookupAdapter.clearDownloads();
            filterLookupAdapter = null;
        }
        if (coverTemplateAdapter != null) {
            coverTemplateAdapter.clearLoadingIds();
            coverTemplateAdapter = null;
        }
        if (flowerAdapter != null) {
            flowerAdapter.clearDownloads();
            flowerAdapter = null;
        }
        if (sortModel != null) {
            // The SortModel is recycled last, after every adapter has stopped its downloads.
            sortModel.recycle();
            sortModel = null;
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, every method that checks config returns early or returns false.
        config = null;
    }
    
    /**
     * 设置选择监听器
     */
    public void setListener(OnSelectionListener listener) {
        this.selectionListener = listener;
    }
    
    /**
     * Check if sortApi id matches and set selected position in one call.
     *
     * @param id The sortApi id to match against the fragment's config
     * @param pos The position to select if matching
     * @return true if id matches, false otherwise
     */
    public boolean selectIfMatch(String id, int pos) {
        // Unlike clearSelectionIfMatch, a null id never matches. The selection is always written:
        // pos when matched and -1 otherwise. Calling it on every fragment leaves only the matching
        // one selected.
        if (config == null) {
            return false;
        }
        ISortApi currentSortApi = config.sortApi;
        boolean matched = id != null && id.equals(currentSortApi.getId());
        setSelectedPosition(matched ? pos : -1);
        return matched;
    }

    /**
     * Select item by keyword within this fragment's adapters
     */
    public boolean selectWithKeyword(String id, String keyword) {
        // The keyword is stored before any check, so even a category that does not match or has no
        // config keeps it until the next onDataLoaded selects it.
        pendingKeyword = keyword;
        if (config == null) {
            return false;
        }
        ISortApi currentSortApi = config.sortApi;
        boolean matched = id != null && id.equals(currentSortApi.getId());
        if (matched) {
            // Selects right away for data already loaded. The stored keyword covers data that
            // arrives later.
            selectItem(keyword);
        } else {
            setSelectedPosition(-1);
        }
        return matched;
    }

    /**
     * Writes the position into the first adapter that exists, then scrolls to the position that
     * adapter reports. -1 clears the selection.
     */
    public final void setSelectedPosition(int pos) {
        if (subtitleAdapter != null) {
            subtitleAdapter.setSelectedPosition(pos);
            scrollTo(subtitleAdapter.getSelectedPosition());
        } else if (filterLookupAdapter != null) {
            filterLookupAdapter.setSelectedPosition(pos);
            scrollTo(filterLookupAdapter.getSelectedPosition());
        } else if (effectsAdapter != null) {
            effectsAdapter.setSelectedPosition(pos);
            scrollTo(effectsAdapter.getSelectedPosition());
        } else if (stickerAdapter != null) {
            stickerAdapter.setSelectedPosition(pos);
            scrollTo(stickerAdapter.getSelectedPosition());
        } else if (faceBlockAdapter != null) {
            faceBlockAdapter.setSelectedPosition(pos);
            scrollTo(faceBlockAdapter.getSelectedPosition());
        } else if (transitionAdapter != null) {
            transitionAdapter.setSelectedPosition(pos);
            scrollTo(transitionAdapter.getSelectedPosition());
        } else if (stickerAnimAdapter != null) {
            stickerAnimAdapter.setSelectedPosition(pos);
            scrollTo(stickerAnimAdapter.getSelectedPosition());
        } else if (textTemplateAdapter != null) {
            textTemplateAdapter.setSelectedPosition(pos);
            scrollTo(textTemplateAdapter.getSelectedPosition());
        } else if (textTemplatePagAdapter != null) {
            textTemplatePagAdapter.setSelectedPosition(pos);
            scrollTo(textTemplatePagAdapter.getSelectedPosition());
        } else if (textAnimPagAdapter != null) {
            textAnimPagAdapter.setSelectedPosition(pos);
            scrollTo(textAnimPagAdapter.getSelectedPosition());
        } else if (subtitleAnimAdapter != null) {
            subtitleAnimAdapter.setSelectedPosition(pos);
            scrollTo(subtitleAnimAdapter.getSelectedPosition());
        } else if (effectSubtitleAdapter != null) {
            effectSubtitleAdapter.setSelectedPosition(pos);
            scrollTo(effectSubtitleAdapter.getSelectedPosition());
        } else if (animateAdapter != null) {
            animateAdapter.setSelectedPosition(pos);
            scrollTo(animateAdapter.getSelectedPosition());
        } else if (booksStyleAdapter != null) {
            booksStyleAdapter.setSelectedPosition(pos);
            scrollTo(booksStyleAdapter.getSelectedPosition());
        } else if (materialLibraryAdapter != null) {
            materialLibraryAdapter.setSelectedPosition(pos);
            scrollTo(materialLibraryAdapter.getSelectedPosition());
        } else if (captionPkAdapter != null) {
            captionPkAdapter.setSelectedPosition(pos);
            scrollTo(captionPkAdapter.getSelectedPosition());
        } else if (categoryAdapter != null) {
            categoryAdapter.setSelectedPosition(pos);
            scrollTo(categoryAdapter.getSelectedPosition());
        } else if (subcategoryNameAdapter != null) {
            subcategoryNameAdapter.setSelectedPosition(pos);
            scrollTo(subcategoryNameAdapter.getSelectedPosition());
        } else if (coverTemplateAdapter != null) {
            coverTemplateAdapter.setSelectedPosition(pos);
            scrollTo(coverTemplateAdapter.getSelectedPosition());
        } else if (flowerAdapter != null) {
            flowerAdapter.setSelectedPosition(pos);
            scrollTo(flowerAdapter.getSelectedPosition());
        } else if (fontAdapter != null) {
            fontAdapter.setSelectedPosition(pos);
            scrollTo(fontAdapter.getSelectedPosition());
        }
    }
    
    /**
     * 设置播放器视图和虚拟视频（供adapter使用）
     */
    public void setVideoPlayer(VirtualVideoView player, VirtualVideo virtualVideo) {
        // Only stored here. The effects adapter reads both through its callback, so the order of
        // this call and adapter creation does not matter.
        this.player = player;
        this.virtualVideo = virtualVideo;
    }
    
    
    
    /**
     * Observes the list data again and loads it if nothing is loading and nothing has been loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 观察列表数据；尚未加载时加载数据
        if (viewModel != null && viewModel.getStickerLiveData() != null) {
            try {
                // Earlier observers are removed and a new one is added on every resume, so the same
                // list can be delivered more than once. dataReceived lets only the first delivery
                // through until onCreateView resets it.
                viewModel.getStickerLiveData().removeObservers(getViewLifecycleOwner());
                // getViewLifecycleOwner throws IllegalStateException when the fragment has no
                // view, which is why the block is wrapped in try.
                viewModel.getStickerLiveData().observe(getViewLifecycleOwner(), list -> {

                    if (list != null) {
                        // Only handle the data once
                        if (!dataReceived) {
                            dataReceived = true;
                            onDataLoaded(list);
                        }
                    }
                });
                
                // On the first resume, loading is still true from onCreateView, so nothing is
                // fetched twice. After a failure with an empty list, this triggers a retry.
                if (!loading && items.isEmpty()) {
                    loadData();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
    

    /**
     * viewModel is set in onCreateView, so it is not null here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // LiveData passes its latest value to a new observer, so a recreated view applies the last
        // posted keyword again. Empty keywords are dropped.
        viewModel.getEffectLiveData().observe(getViewLifecycleOwner(),keyword -> {
            if(TextUtils.isEmpty(keyword)){
                return;
            }
            applySearch(keyword);
        });

    }

    /**
     * True from createAdapter or loadData until onDataLoaded or onFailed. The local branches of
     * loadData leave it true.
     */
    public boolean loading = false;
    /**
     * Read in updateAdapterData for the effects footer and the sticker edit mode. It must be set
     * before data arrives to take effect.
     */
    public boolean repeatEnabled = true;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is cleared with the view. The SortModel failure callback checks for null
        // because it can arrive later.
        binding = null;
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The arguments are read at attach time, so config is ready before onCreateView calls
        // setupLayoutManager.
        Bundle args = getArguments();
        if (args != null) {
            config = args.getParcelable("config");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Pauses this fragment's Glide requests while it is hidden and resumes them when it is
        // shown again.
        if (hidden) {
            Glide.with(this).onStop();
        } else {
            Glide.with(this).onStart();
        }
    }

    /**
     * 选择监听器接口
     */
    public interface OnSelectionListener {
        /**
         * item is the adapter's data object for that row; for effects it is the file path string.
         * sortApi is the category of the fragment that sent the click.
         */
        void onItemClick(int position, Object item, ISortApi sortApi);
        /**
         * fragmentIndex is config.currentIndex. data is the shared items list itself, without the
         * extra leading entries shown in the adapter.
         */
        void onItemsChanged(int fragmentIndex, ArrayList data);
    }
}
