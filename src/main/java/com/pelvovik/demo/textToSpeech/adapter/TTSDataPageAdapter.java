/*
 * Serves ViewPager2 a fixed set of TTSDataSelectionFragment pages, one per ISortApi, built in the
 * constructor with a shared key, title and selection listener. createFragment and getItemCount
 * read that list, and the other methods reach into the stored fragments to pause, resume, scroll
 * or stop voice playback. Indices outside the list are ignored.
 */
package com.pelvovik.demo.textToSpeech.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.pelvovik.demo.textToSpeech.fragment.TTSDataSelectionFragment;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;

public class TTSDataPageAdapter extends FragmentStateAdapter {
    /**
     * Built once; createFragment returns the stored instance for an index rather than a new one.
     */
    public final ArrayList fragments = new ArrayList<>();

    // 不同sortApi产生不同的fragment页面
    public TTSDataPageAdapter(Fragment fragment, ArrayList<ISortApi> sortApis, String title, String key, TTSDataSelectionFragment.OnSelectionListener listener) {
        super(fragment);
        for (int pos = 0; pos < sortApis.size(); pos++) {
            // Each page gets its own ISortApi and its index in the list.
            TTSDataSelectionFragment subtitleFragment = TTSDataSelectionFragment.newInstance(key, title, sortApis.get(pos), pos);
            subtitleFragment.setListener(listener);
            fragments.add(subtitleFragment);
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int pos) {
        return (Fragment) fragments.get(pos);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    public void pauseFragment(int position) {
        if (position < 0 || position >= fragments.size()) {
            return;
        }
        ((TTSDataSelectionFragment) fragments.get(position)).onPause();
    }

    /**
     * Makes getItemCount return 0 but does not notify the pager.
     */
    public void clearFragments() {
        fragments.clear();
    }

    public void setFragmentSelection(int position, int pos) {
        if (position < 0 || position >= fragments.size()) {
            return;
        }
        ((TTSDataSelectionFragment) fragments.get(position)).scrollToPosition(pos);
    }

    public void selectFragment(int position) {
        setFragmentSelection(position, 0);
    }

    public void refreshFragment(int position) {
        if (position < 0 || position >= fragments.size()) {
            return;
        }
        ((TTSDataSelectionFragment) fragments.get(position)).scrollToLast();
    }

    /**
     * Both pages are clamped into range: with 5 pages, selectedPage 7 becomes 4 and curPage -1
     * becomes 0. With no pages, both clamp to -1 and the range checks skip the pause and resume.
     * The page before the selected one is scrolled to its end and the page after it to its start,
     * and refreshFragment and selectFragment ignore out-of-range neighbours, so selectedPage 0
     * only scrolls page 1.
     */
    public void switchFragment(int curPage, int selectedPage) {
        if (curPage < 0)
            curPage = 0;
        else if (curPage >= fragments.size())
            curPage = fragments.size() - 1;
        if (selectedPage < 0)
            selectedPage = 0;
        else if (selectedPage >= fragments.size())
            selectedPage = fragments.size() - 1;

        if (selectedPage < 0 || selectedPage >= fragments.size()) {
        } else {
            Fragment pre = (Fragment) fragments.get(curPage);
            if (pre != null) {
                pre.onPause();
            }
        }
        if (selectedPage < 0 || selectedPage >= fragments.size())
            ;
        else {
            Fragment imgSelector = (Fragment) fragments.get(selectedPage);
            if (imgSelector != null) {
                imgSelector.onResume();
            }
        }
        refreshFragment(selectedPage - 1);
        selectFragment(selectedPage + 1);
    }

    // 清除其他fragment的选择
    public void clearSelections(int position) {
        // Calls playVoice(null) on every page except position; a position outside the list reaches
        // all of them.
        for (int i = 0; i < fragments.size(); i++) {
            if (i != position)
                ((TTSDataSelectionFragment) fragments.get(i)).playVoice(null);
        }
    }
}
