/*
 * Lets the user pick a TTS voice. Voice categories load through SortModel into a horizontal tab
 * strip, and a ViewPager2 shows one TTSDataPageAdapter page per category; tabs and pages follow
 * each other both ways. onAttach casts the host to IAnchor and reads the two URLs. onViewCreated
 * then runs initViews, which starts the asynchronous load, and onSortLoaded fills the tabs, builds
 * the pager and opens the category of the host's current voice. Choosing a voice stores it in the
 * host and leaves through onBackPressed.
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
import com.pelvovik.demo.textToSpeech.listener.IAnchor;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;

import java.util.ArrayList;

public class AnchorListFragment extends BaseFragment {


    public TextView backView;
    public TTSSortAdapter sortAdapter;
    public ViewPager2 viewPager;
    public RecyclerView sortRecycler;
    public CustomLoadingView loadingView;

    /**
     * Both come from the fragment arguments in onAttach, and initViews needs both non-empty to
     * load anything.
     */
    public String typeUrl;
    public String dataUrl;
    public ArrayList<ISortApi> dataList = new ArrayList<>();
    public TTSDataPageAdapter pageAdapter;
    public SortModel sortModel;
    /**
     * Index of the page in view: selectPage and onPageSelected write it, and clearSelections and
     * pauseFragment read it.
     */
    public int currentPosition = 0;

    /**
     * Host activity, cast in onAttach; a host that does not implement IAnchor throws
     * ClassCastException there.
     */
    public IAnchor listener;

    private void initViews() {

        backView = (TextView) findView(R.id.tv_back);
        backView.setOnClickListener(v -> onBackPressed());
        backView.setText(getResources().getString(R.string.vemultitrack_tts_anchor_list));

        viewPager = (ViewPager2) findView(R.id.viewpager);
        loadingView = (CustomLoadingView) findView(R.id.loading);


        sortRecycler = (RecyclerView) findView(R.id.rv_sort);
        sortRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sortAdapter = new TTSSortAdapter(getContext());
        sortRecycler.setAdapter(sortAdapter);
        // A tab tap only needs to move the pager, since the adapter has already moved the
        // highlight.
        sortAdapter.setOnItemClickListener((position, v) -> selectPage(position));


        // Without both URLs no request is made, and the loading view shows the url_null error
        // instead.
        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(dataUrl)) {
            sortModel = new SortModel(getContext(),
                    typeUrl,
                    dataUrl,
                    "edge_tts_language",
                    new SortModel.SortCallBack() {
                        @Override
                        public void onSortLoaded(ArrayList sorts) {
                            // Clearing first means a repeated callback replaces the list instead
                            // of doubling it.
                            dataList.clear();
                            if (sorts != null && sorts.size() > 0) {
                                dataList.addAll(sorts);
                            }
                            // An empty or null result is reported as a failure, which keeps the
                            // loading view up with the data_null message and builds no pager.
                            if (dataList.size() <= 0) {
                                onFailed(getString(R.string.data_null));
                                return;
                            }
                            loadingView.setVisibility(View.GONE);



                            ItemVoice voice = listener.getVoice();
                            // Stays 0 when there is no current voice, its key is empty or no
                            // category id matches. Example: the voice key equals the id of the
                            // third entry, so defPosition is 2.
                            int defPosition = 0;
                            if (voice != null && !TextUtils.isEmpty(voice.getVoiceKey())) {
                                int size = dataList.size();
                                for (int i = 0; i < size; i++) {
                                    ISortApi key = dataList.get(i);
                                    if (TextUtils.equals(voice.getVoiceKey(), key.getId())) {
                                        defPosition = i;
                                        break;
                                    }
                                }
                            }

                            // Tabs are filled before the pager is built, with the default tab
                            // already highlighted.
                            sortAdapter.setData(dataList, defPosition);
                            setupPager();
                            // A new pager starts on page 0, so only a later default needs a jump.
                            // It runs 50 ms later on the recycler's message queue, after
                            // setupPager has set the adapter.
                            if (defPosition > 0) {
                                int finalDefPosition = defPosition;
                                sortRecycler.postDelayed(() -> {
                                    selectPage(finalDefPosition);
                                },50);
                            }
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


    }
    /**
     * Moves the tab strip and pager to position and lets the page adapter switch from the page
     * shown before to the new one, with selection set to item 0 of the new page. setCurrentItem
     * also fires onPageSelected, which updates the tab highlight.
     */
    private void selectPage(int position){
        // Read before the pager moves: its onPageSelected already sets currentPosition.
        int lastPosition = currentPosition;
        sortRecycler.smoothScrollToPosition(position);
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        if (pageAdapter != null) {
            pageAdapter.switchFragment(lastPosition, position);
            pageAdapter.setFragmentSelection(position, 0);
        }
        currentPosition = position;
    }

    /**
     * Returns early when the fragment is no longer attached to an activity, and clears an older
     * adapter's fragments before the new adapter takes its place.
     */
    private void setupPager() {
        if (getActivity() == null) {
            return;
        }
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }
        pageAdapter = new TTSDataPageAdapter(this, dataList, dataUrl, "edge_tts_language", new TTSDataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemsLoaded(int tabPosition, ArrayList items) {

            }

            @Override
            public ItemVoice getSelectedVoice() {
                return listener.getVoice();
            }

            @Override
            public void onItemSelected(int tabPosition, Object data, ISortApi sort) {
                // data is cast to ItemVoice, so other types throw ClassCastException. The voice
                // goes to the host, the current page's selections are cleared, and onBackPressed
                // then calls onSure.
                ItemVoice item = (ItemVoice) data;
                listener.setVoice(item);
                pageAdapter.clearSelections(currentPosition);
                onBackPressed();
            }

            @Override
            public void onExtraItemClick(int tabPosition, Object data, ISortApi sort) {

            }

            @Override
            public String getText() {
                return listener.getText();
            }
        });
        viewPager.setAdapter(pageAdapter);

        // dataList is non-empty here, so the limit is at least 1, and a limit equal to the
        // category count keeps every page alive.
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

            // Also covers swipes, which bypass selectPage: the tab highlight, the tab scroll and
            // currentPosition follow the page.
            @Override
            public void onPageSelected(int position) {
                sortAdapter.setSelectedPosition(position);
                sortRecycler.smoothScrollToPosition(position);
                currentPosition = position;
            }
        });

    }


    /**
     * These keys must match the ones read back in onAttach.
     */
    public static AnchorListFragment newInstance(String typeUrl, String dataUrl) {
        Bundle args = new Bundle();
        args.putString("type_url", typeUrl);
        args.putString("data_url", dataUrl);
        AnchorListFragment fragment = new AnchorListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host gets onSure before the base class handles back, and the base result is returned
     * unchanged.
     */
    @Override
    public int onBackPressed() {
        if (listener != null) {
            listener.onSure();
        }
        return super.onBackPressed();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (IAnchor) context;
        // Arguments are read here, before onViewCreated runs initViews, which needs the URLs.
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


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding pauses the current page; showing it again does nothing here.
        if (hidden) {
            if (pageAdapter != null) {
                pageAdapter.pauseFragment(currentPosition);
            }
        }
    }
}
