/*
 * Lets the user pick a sound by category: a horizontal strip of entries sits above a pager with
 * one CloudSoundFragment page per entry. onCreateView inflates the layout, wires the cancel button
 * and the strip, then asks MoreMusicModel to load with the "type" argument. Of the model
 * callbacks, only the combined onDataLoaded does anything. When it brings non-empty titles and
 * audio lists, the strip is filled and the pager is built. Strip clicks go through selectPage and
 * swipes through the page change listener, and both update currentPosition so the strip highlight
 * and the visible page stay in step.
 */
package com.dalrivio.publik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.SoundSortAdapter;
import com.dalrivio.publik.listener.OnItemClickListener;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.dalrivio.publik.mvp.model.MoreMusicModel;
import com.dalrivio.camera.ui.ExtViewPager;

import java.util.ArrayList;
import java.util.List;

public class SoundSelectionFragment extends BaseFragment {

    /**
     * Category titles and audio entries from the last non-empty load, read by the same index: page
     * i is queried with titles.get(i).
     */
    public ArrayList titles = new ArrayList<>();
    public ArrayList audioInfos = new ArrayList<>();

    public RecyclerView soundSortRecyclerView;
    public SoundSortAdapter sortAdapter;
    public ExtViewPager viewPager;

    public MoreMusicModel musicModel;
    public MPageAdapter pageAdapter;

    /**
     * Index of the page treated as shown; selectPage pauses this page before resuming the next
     * one.
     */
    public int currentPosition;
    /**
     * Both come from the fragment arguments and stay null when none are given; type goes to the
     * model load, data to every page's query.
     */
    public String type;
    public String data;
    /**
     * Each page gets this reference when MPageAdapter is built, so it must be set before data
     * arrives for the pages to see it; the cancel button reads the field at click time instead.
     */
    public OnSelectionListener listener;

    public interface OnSelectionListener {
        void onSelected(AudioMusicInfo selection);

        void onCancel();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
            data = getArguments().getString("data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_sound_selection, container, false);
        // Order matters: initSoundSort uses the strip found here, and the load it starts ends in
        // initViewPager, which uses viewPager.
        initViews();
        initSoundSort();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        getChildView(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        soundSortRecyclerView = (RecyclerView) getChildView(R.id.rv_sort_sound);
        viewPager = (ExtViewPager) getChildView(R.id.viewpager);
    }

    private void initSoundSort() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        soundSortRecyclerView.setLayoutManager(manager);
        sortAdapter = new SoundSortAdapter();
        sortAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                selectPage(position);
            }
        });
        soundSortRecyclerView.setAdapter(sortAdapter);
        // Only onDataLoaded acts; the titles-only, audio-only and failure callbacks leave the
        // views as they are.
        musicModel = new MoreMusicModel(new MoreMusicModel.IMusicCallBack() {
            @Override
            public void onTitlesLoaded(List strings) {

            }

            @Override
            public void onAudioLoaded(ArrayList audioMusicInfos) {

            }

            @Override
            public void onDataLoaded(ArrayList titles, ArrayList audioMusicInfos) {
                // Both lists are cleared first, so a load with a null or empty title or audio list
                // leaves them empty and skips updating the strip and pager.
                SoundSelectionFragment.this.titles.clear();
                SoundSelectionFragment.this.audioInfos.clear();
                if (titles != null && titles.size() > 0) {
                    if (audioMusicInfos != null && audioMusicInfos.size() > 0) {
                        SoundSelectionFragment.this.titles.addAll(titles);
                        SoundSelectionFragment.this.audioInfos.addAll(audioMusicInfos);
                        // The strip is fed the audio entries, one per page, not the titles.
                        sortAdapter.setItems(SoundSelectionFragment.this.audioInfos);
                        initViewPager();
                    }
                }
            }

            @Override
            public void onFailed() {
            }
        });
        musicModel.load(type, "audio");
    }

    private void initViewPager() {
        // The adapter is built only once and creates its pages from the lists as they are then, so
        // a later load reuses the first set of pages.
        if (pageAdapter == null) {
            pageAdapter = new MPageAdapter(getChildFragmentManager());
        }
        viewPager.setAdapter(pageAdapter);
        // A limit of titles.size() keeps that many pages alive on each side of the current one, so
        // with matching list sizes no page is destroyed while swiping.
        viewPager.setOffscreenPageLimit(titles.size());
        currentPosition = 0;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Swipes do not pass through selectPage, so the strip highlight and scroll are
                // synced here.
                sortAdapter.setSelectedPosition9(position);
                soundSortRecyclerView.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Holds one page per audio entry, each queried with the matching title, the data argument and
     * "audio"; the count is fixed when the adapter is built.
     */
    public class MPageAdapter extends FragmentPagerAdapter {
        public ArrayList<CloudSoundFragment> fragments = new ArrayList<>();

        public MPageAdapter(@NonNull FragmentManager fm) {
            super(fm);
            // Requires titles to hold at least audioInfos.size() entries, since titles.get(i) is
            // read for every audio index.
            for (int i = 0; i < audioInfos.size(); i++) {
                CloudSoundFragment fragment = new CloudSoundFragment();
                fragment.setQuery((String) titles.get(i), data, "audio");
                fragment.setListener(listener);
                fragments.add(fragment);
            }
        }

        /**
         * Calls the pages' onPause and onResume directly; moving from page 2 to page 0 pauses page
         * 2 and resumes page 0, and equal positions pause and then resume the same page. A
         * position outside the list throws IndexOutOfBoundsException.
         */
        public void switchFragment(int lastPos, int nextPos) {
            Fragment fragment = fragments.get(lastPos);
            if (null != fragment) {
                fragment.onPause();
            }
            fragment = fragments.get(nextPos);
            if (null != fragment) {
                fragment.onResume();
            }
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * The previous page is read before the pager moves, because the page change listener also
     * updates currentPosition. Strip clicks and swipes update it, and setting up the pager resets it to 0.
     */
    private void selectPage(int position) {
        int lastPosition = currentPosition;
        // The pager is only moved when it shows another page, so clicking the current strip entry
        // fires no page change event.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        // pageAdapter stays null until data has loaded, so earlier clicks only move
        // currentPosition.
        if (pageAdapter != null) {
            pageAdapter.switchFragment(lastPosition, position);
        }
        currentPosition = position;
    }

    public void setListener(OnSelectionListener listener) {
        this.listener = listener;
    }
}
