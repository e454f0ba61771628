/*
 * Sound-effect picker made of a horizontal category strip and a ViewPager2 with one
 * CloudSoundFragment per entry of typeList. Taps on the strip go through onSortItemSelected and
 * swipes go through pageChangeCallback, and both keep the strip selection, the pager and
 * currentPage in line. Picking a sound in a page builds a SoundInfo that starts at the playhead
 * and is trimmed to fit both the rest of the video and the sound's own length. It is added with
 * undo, and the screen closes through onSure(false). newInstance must set the arguments that
 * onAttach reads. Teardown is split across onDestroyView, onDestroy and onDetach.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.CloudSoundFragment;
import com.pelvovik.listener.OnSelectionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.AudioMusicInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.Utils;
import com.alvaza.Music;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;

public class SoundFragment extends BaseFragment {

    public RecyclerView sortRecyclerView;

    public MPageAdapter pageAdapter;
    public ViewPager2 viewPager;
    /**
     * Handles swipes: it moves the strip selection to the new page, scrolls the strip to it and
     * stores the page index.
     */
    public ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            sortAdapter.setSelectedPosition(position);
            sortRecyclerView.smoothScrollToPosition(position);
            currentPage = position;
        }
    };
    public SortAdapter sortAdapter;
    /**
     * Category items read from the arguments in onAttach and cast to ISortApi. Each position is
     * both a strip position and a page index.
     */
    public ArrayList typeList = new ArrayList<>();
    public int currentPage;
    /**
     * Passed to every page as part of its query.
     */
    public String dataPath;
    public VideoHandlerListener handlerListener;
    public boolean isPad = false;
    /**
     * Shared loading view, hidden as soon as any page reports that it has loaded.
     */
    public CustomLoadingView loadingView;

    /**
     * typeList is stored as a parcelable list, so its elements must be Parcelable as well as
     * ISortApi.
     */
    public static SoundFragment newInstance(String dataPath, ArrayList typeList) {
        SoundFragment fragment = new SoundFragment();
        Bundle args = new Bundle();
        args.putString("data", dataPath);
        args.putParcelableArrayList("type_data", typeList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The cancel button is hidden; a cancel would close the screen like the confirm button does.
     */
    private void initViews() {
        sortRecyclerView = (RecyclerView) findView(R.id.rv_sort_sound);
        viewPager = (ViewPager2) findView(R.id.viewpager);

        loadingView = (CustomLoadingView) findView(R.id.loading);
        loadingView.setHideCancel(true);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                return false;
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }
        });
    }

    /**
     * Runs after onAttach, so typeList is already filled when MPageAdapter builds one page per
     * entry. The strip starts with entry 0 selected.
     */
    private void initList() {
        sortRecyclerView.setLayoutManager(new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortAdapter.setOnItemClickListener((position, info) -> onSortItemSelected(position));
        sortRecyclerView.setAdapter(sortAdapter);
        sortAdapter.setData(typeList, 0);
        initPages();
    }

    /**
     * An adapter that has pages is reused; otherwise a new one is built. The callback is
     * unregistered before it is registered, so it is never attached twice.
     */
    private void initPages() {
        if (pageAdapter == null || pageAdapter.getItemCount() == 0) {
            pageAdapter = new MPageAdapter(this);
        }
        viewPager.setAdapter(pageAdapter);
        currentPage = 0;
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        handlerListener = (VideoHandlerListener) context;
        if (getArguments() != null) {
            dataPath = getArguments().getString("data");
            typeList.addAll(getArguments().getParcelableArrayList("type_data"));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because onSelected skips selectDataById on pads.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        rootView = inflater.inflate(isPad
                ? R.layout.fragment_edit_pad_sound : R.layout.fragment_edit_sound, container, false);
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        TextView title = (TextView) findView(R.id.tvTitle);
        title.setText(R.string.edit_menu_sound_effects);
        initViews();
        initList();
        return rootView;
    }

    @Override
    public int onBackPressed() {
        handlerListener.onSure(false);
        return -1;
    }

    /**
     * For example, tapping category 3 while on page 1 moves the pager and then calls switchPage(1,
     * 3).
     */
    private void onSortItemSelected(int position) {
        int oldPage = currentPage;
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        if (pageAdapter != null) {
            // oldPage holds the index from before the switch, because setCurrentItem updates
            // currentPage through the callback.
            pageAdapter.switchPage(oldPage, position);
        }
        currentPage = position;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While hidden, swipes no longer drive the strip. On show, the callback is unregistered
        // before it is re-registered, so it is never attached twice.
        if (hidden) {
            if (viewPager != null) {
                viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
            }
        } else {
            if (viewPager != null) {
                viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
                viewPager.registerOnPageChangeCallback(pageChangeCallback);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        sortRecyclerView = null;
        viewPager = null;

        if (pageAdapter != null) {
            pageAdapter.clearFragments();
            pageAdapter = null;
        }
        sortAdapter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
            viewPager.setAdapter(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pageChangeCallback = null;
        handlerListener = null;
        typeList = null;
    }

    /**
     * Builds every page fragment up front in the constructor; createFragment returns the prebuilt
     * instance at that position. firstSortId is the id of the first category.
     */
    public class MPageAdapter extends FragmentStateAdapter {

        public ArrayList<CloudSoundFragment> fragments = new ArrayList<>();

        public String firstSortId = null;

        public MPageAdapter(Fragment fragment) {
            super(fragment);
            for (int i = 0; i < typeList.size(); i++) {
                final ISortApi sortApi = (ISortApi) typeList.get(i);
                if (firstSortId == null) {
                    firstSortId = sortApi.getId();
                }
                CloudSoundFragment musicSortFragment = CloudSoundFragment.newInstance(true);
                musicSortFragment.setQuery(sortApi.getId(), dataPath, "audio");
                musicSortFragment.setListener(new OnSelectionListener() {
                    @Override
                    public void onSelected(AudioMusicInfo musicInfo) {
                        if (musicInfo != null) {
                            int newstart = handlerListener.getCurrentPosition();
                            String name = musicInfo.getName();
                            // keep the sound from running past the end of the video
                            int newend = Math.min(musicInfo.getEnd() + (newstart - musicInfo.getStart()), handlerListener.getDuration());
                            newend = newend - newstart + musicInfo.getStart();
                            SoundInfo soundInfo = new SoundInfo();
                            // The id is used again by selectDataById to select the new sound on
                            // phones.
                            soundInfo.setId(Utils.getMillisSuffix());
                            soundInfo.setPath(musicInfo.getPath());
                            soundInfo.setName(name);

                            Music music = soundInfo.getMusic();
                            // The sound's own length in milliseconds, or 0 when getMusic returns
                            // null; 0 skips the length clamp below.
                            int duration = Utils.floatToMillis(music == null ? 0 : music.getDuration());

                            soundInfo.setTrimStart(musicInfo.getStart());
                            soundInfo.setTrimEnd(newend);
                            if (duration > 0 && newend > duration) {
                                if (duration < musicInfo.getStart()) {
                                    soundInfo.setTrimStart(Math.max(0,
                                            duration - Math.max(newend - musicInfo.getStart(), 1000)));
                                }
                                soundInfo.setTrimEnd(duration);
                            }

                            soundInfo.setStart(newstart);
                            // The timeline span starts at the playhead and lasts as long as the
                            // trimmed range.
                            soundInfo.setEnd(newstart + soundInfo.getTrimEnd() - soundInfo.getTrimStart());
                            handlerListener.getParamHandler().addMusicWithUndo(soundInfo,
                                    true);
                            if (!isPad) {
                                handlerListener.selectDataById(soundInfo.getId());
                            }
                        }
                        // The screen closes even when musicInfo is null.
                        handlerListener.onSure(false);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                musicSortFragment.setLoadingListener(s -> {
                    loadingView.setVisibility(View.GONE);
                    if (TextUtils.equals(s, firstSortId)) {
                        loadingView.setVisibility(View.GONE);
                    }
                });
                fragments.add(musicSortFragment);
            }
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        public void clearFragments() {
            if (fragments != null) {
                fragments.clear();
                fragments = null;
            }
        }

        /**
         * Pauses the old page and resumes the new one by calling their lifecycle methods directly.
         * Both indexes must lie within the page list.
         */
        public void switchPage(int oldPosition, int newPosition) {
            Fragment oldF = fragments.get(oldPosition);
            if (oldF != null) {
                oldF.onPause();
            }
            Fragment newF = fragments.get(newPosition);
            if (newF != null) {
                newF.onResume();
            }
        }
    }

}
