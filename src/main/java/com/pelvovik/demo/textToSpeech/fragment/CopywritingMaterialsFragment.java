/*
 * Lets the user pick a text for speech from categorised materials. Categories load through
 * SortModel into a horizontal tab strip, and a ViewPager2 shows one TTSDataPageAdapter page per
 * category. Tapping an item applies its ItemText to the host TTSListener and leaves. The extra
 * action opens a full-text preview panel over a backdrop, whose use button applies the previewed
 * text instead. The preview is hidden on every tab change, page change, close tap, backdrop tap
 * and back press. onAttach must run first, since it casts the host and reads the URLs that
 * initViews needs.
 */
package com.pelvovik.demo.textToSpeech.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvovik.R;
import com.pelvovik.demo.textToSpeech.adapter.TTSDataPageAdapter;
import com.pelvovik.demo.textToSpeech.adapter.TTSSortAdapter;
import com.pelvovik.demo.textToSpeech.listener.TTSListener;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.tts.ItemText;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;

import java.util.ArrayList;

public class CopywritingMaterialsFragment extends BaseFragment {


    public TextView backView;
    public TTSSortAdapter sortAdapter;
    public ViewPager2 viewPager;
    public RecyclerView sortRecycler;
    public CustomLoadingView loadingView;

    public String typeUrl;
    public String dataUrl;
    public ArrayList<ISortApi> dataList = new ArrayList<>();
    public TTSDataPageAdapter pageAdapter;
    public SortModel sortModel;
    public int currentPosition = 0;

    /**
     * Host activity, cast in onAttach; it receives the chosen text and the onSure call on leaving.
     */
    public TTSListener listener;

    /**
     * Preview panel views: the item name, its full content and the button that applies
     * selectedText.
     */
    public TextView anchorNameView;
    public TextView anchorDetailsView;
    public TextView useView;
    /**
     * Item last opened in the preview by onExtraItemClick; useView passes it to the host.
     */
    public ItemText selectedText;


    private void initViews() {

        backView = (TextView) findView(R.id.tv_back);
        backView.setOnClickListener(v -> onBackPressed());
        backView.setText(getResources().getString(R.string.vemultitrack_tts_copywriting_materials));

        viewPager = (ViewPager2) findView(R.id.viewpager);
        loadingView = (CustomLoadingView) findView(R.id.loading);


        sortRecycler = (RecyclerView) findView(R.id.rv_sort);
        // These ids are looked up in fragment_anchor_list, the layout shared with the voice list.
        // They must exist in that layout, or later calls on these views fail.
        anchorNameView = (TextView) findView(R.id.tv_anchor_name);
        anchorDetailsView = (TextView) findView(R.id.tv_anchor_details);
        useView = (TextView) findView(R.id.tv_use);

        sortRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sortAdapter = new TTSSortAdapter(getContext());
        sortRecycler.setAdapter(sortAdapter);
        // A category change hides the preview first, so it never shows text from another page.
        // The previous page is read from the pager before it moves, so switchFragment gets the
        // page shown last, also after a swipe.
        sortAdapter.setOnItemClickListener((position, object) -> {
            int previousPosition = viewPager.getCurrentItem();
            findView(R.id.ll_show_full_text).setVisibility(View.GONE);
            findView(R.id.setting_bg).setVisibility(View.GONE);
            sortRecycler.smoothScrollToPosition(position);
            if (viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position, true);
            }
            if (pageAdapter != null) {
                pageAdapter.switchFragment(previousPosition, position);
                pageAdapter.setFragmentSelection(position, 0);
            }
            currentPosition = position;
        });


        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(dataUrl)) {
            sortModel = new SortModel(getContext(),
                    typeUrl,
                    dataUrl,
                    "speech_text",
                    new SortModel.SortCallBack() {
                        @Override
                        public void onSortLoaded(ArrayList sorts) {
                            dataList.clear();
                            if (sorts != null && !sorts.isEmpty()) {
                                dataList.addAll(sorts);
                            }

                            // The tab strip gets the list, with tab 0 highlighted, before the
                            // empty check.
                            sortAdapter.setData(dataList, 0);

                            // An empty or null result shows the data_null error and builds no
                            // pager.
                            if (dataList.isEmpty()) {
                                onFailed(getString(R.string.data_null));
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            // Reached only with a non-empty list, so setupPager's offscreen limit
                            // is at least 1.
                            setupPager();
                        }

                        @Override
                        public void onFailed(String error) {
                            loadingView.setVisibility(View.VISIBLE);
                            loadingView.loadError(error);
                        }
                    });
            sortModel.getApiSort();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }

        // The close button hides the panel and the backdrop together and leaves selectedText as it
        // was.
        findView(R.id.iv_close).setOnClickListener(v -> {
            findView(R.id.ll_show_full_text).setVisibility(View.GONE);
            findView(R.id.setting_bg).setVisibility(View.GONE);
        });
        // Applies the previewed item, then leaves through onBackPressed, which hides the panel and
        // calls onSure.
        useView.setOnClickListener(v -> {
            listener.applyText(selectedText);
            onBackPressed();
        });


        // A tap on the backdrop dismisses the preview the same way the close button does.
        findView(R.id.setting_bg).setOnClickListener(v -> {
            findView(R.id.ll_show_full_text).setVisibility(View.GONE);
            findView(R.id.setting_bg).setVisibility(View.GONE);
        });

    }

    /**
     * Returns early once the fragment is detached from the activity, and clears an older adapter's
     * fragments before replacing it.
     */
    private void setupPager() {
        if (getActivity() == null) {
            return;
        }
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }
        pageAdapter = new TTSDataPageAdapter(this, dataList, dataUrl, "speech_text", new TTSDataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemsLoaded(int tabPosition, ArrayList items) {

            }

            // This page picks texts, so it gives the page fragments no selected voice and no text.
            @Override
            public ItemVoice getSelectedVoice() {
                return null;
            }

            @Override
            public void onItemSelected(int tabPosition, Object data, ISortApi sort) {
                // data is cast to ItemText, so other types throw ClassCastException. The text is
                // applied at once, with no preview.
                ItemText item = (ItemText) data;
                listener.applyText(item);
                onBackPressed();
            }

            @Override
            public void onExtraItemClick(int tabPosition, Object data, ISortApi sort) {
                // Keeps the item for useView, then shows the panel and backdrop and fills the
                // panel with the item's name and content.
                selectedText = (ItemText) data;
                findView(R.id.ll_show_full_text).setVisibility(View.VISIBLE);
                findView(R.id.setting_bg).setVisibility(View.VISIBLE);
                anchorNameView.setText(selectedText.getName());
                anchorDetailsView.setText(selectedText.getContent());
            }

            @Override
            public String getText() {
                return null;
            }
        });
        viewPager.setAdapter(pageAdapter);

        // Keeps all category pages alive as the user swipes between them.
        viewPager.setOffscreenPageLimit(dataList.size());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // Fires on swipes as well as tab taps; it moves the tab highlight and scroll and hides
            // any open preview.
            @Override
            public void onPageSelected(int position) {
                sortAdapter.setSelectedPosition(position);
                sortRecycler.smoothScrollToPosition(position);
                findView(R.id.ll_show_full_text).setVisibility(View.GONE);
                findView(R.id.setting_bg).setVisibility(View.GONE);
            }
        });

    }


    /**
     * These keys must match the ones read in onAttach.
     */
    public static CopywritingMaterialsFragment newInstance(String typeUrl, String dataUrl) {
        Bundle args = new Bundle();
        args.putString("type_url", typeUrl);
        args.putString("data_url", dataUrl);
        CopywritingMaterialsFragment fragment = new CopywritingMaterialsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does not call super.onBackPressed(). It hides the preview, notifies the host and always returns -1.
     */
    @Override
    public int onBackPressed() {

        findView(R.id.ll_show_full_text).setVisibility(View.GONE);
        findView(R.id.setting_bg).setVisibility(View.GONE);
        // listener is set only in onAttach, so it is checked before onSure is called.
        if (listener != null) {
            listener.onSure();
        }

        return -1;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement TTSListener throws ClassCastException here, and the URLs
        // are read before onViewCreated needs them.
        listener = (TTSListener) context;
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_anchor_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

}
