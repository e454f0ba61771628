/*
 * Builds one DataSelectionFragment per ISortApi and serves them as the pages of a
 * FragmentPagerAdapter, in the same order as the input list. The constructor gives every fragment
 * the same tag, title and listener, plus its own API and page index. The other methods address a
 * page by index and pass a lookup, selection or scroll call on to that fragment; applyToAll passes
 * one update to every page. On a page change, switchFragment pauses the old page and resumes the
 * new one, then scrolls the page before the new one to its end and the page after it back to
 * position 0.
 */
package com.dalrivio.publik.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalrivio.publik.fragment.DataSelectionFragment;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;

/**
 * 各类分类的切换页面adapter
 */
public class DataPageAdapter extends FragmentPagerAdapter {

    /**
     * Raw list that holds only DataSelectionFragment instances, so every accessor casts back; its
     * size is the page count that getCount and getItem rely on.
     */
    public ArrayList fragments = new ArrayList<DataSelectionFragment>();

    public DataPageAdapter(FragmentManager fm, ArrayList<ISortApi> mISortApis, String title, String tag, DataSelectionFragment.OnSelectionListener itemListener) {
        super(fm);
        for (int i = 0; i < mISortApis.size(); i++) {
            DataSelectionFragment fragment = DataSelectionFragment.newInstance();
            fragment.configure(tag, title, mISortApis.get(i), i);
            fragment.setListener(itemListener);
            fragments.add(fragment);
        }
    }

    /**
     * Returns the position of pre as the fragment at curIndex reports it, or -1 when curIndex is
     * outside 0..size-1.
     */
    public int findPosition(int curIndex, String pre) {
        if (curIndex >= 0 && curIndex < fragments.size()) {
            return ((DataSelectionFragment) fragments.get(curIndex)).findPositionOf(pre);
        }
        return -1;
    }

    public void setFragmentMode(int currentItem, int positon) {
        if (currentItem >= 0 && currentItem < fragments.size()) {
            ((DataSelectionFragment) fragments.get(currentItem)).selectPosition(positon);
        }
    }

    public void setFragmentState(int currentItem, int positon) {
        if (currentItem >= 0 && currentItem < fragments.size()) {
            ((DataSelectionFragment) fragments.get(currentItem)).scrollTo(positon);
        }
    }

    /**
     * Scrolling to position 0 is what restores a page to its default state.
     */
    public void resetFragment(int currentItem) {
        setFragmentState(currentItem, 0);
    }

    public void refreshFragment(int currentItem) {
        if (currentItem >= 0 && currentItem < fragments.size()) {
            ((DataSelectionFragment) fragments.get(currentItem)).scrollToEnd();
        }
    }

    /**
     * Only negative indices are filtered here. The neighbour calls go through range-checked
     * methods, so current-1 on the first page or current+1 past the last page is ignored. Example:
     * moving from page 2 to page 3 pauses 2, resumes 3, scrolls 2 to its end and 4 to 0.
     */
    public void switchFragment(int pre, int current) {
        if (pre >= 0 && current >= 0) {
            Fragment preFragment = (Fragment) fragments.get(pre);
            if (preFragment != null) {
                preFragment.onPause();
            }
            Fragment currentFragment = (Fragment) fragments.get(current);
            if (currentFragment != null) {
                currentFragment.onResume();
            }
            refreshFragment(current - 1);   //刷新上一个fragment
            resetFragment(current + 1);   //恢复下一个fragment的默认状态
        }
    }

    public void setKeyword(int curPosi, String pre) {
        if (curPosi >= 0 && curPosi < fragments.size()) {
            ((DataSelectionFragment) fragments.get(curPosi)).selectByValue(pre);
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }


    /**
     * The cast inside the loop depends on fragments holding only DataSelectionFragment.
     */
    public void applyToAll(String text, int end) {
        ArrayList<Fragment> pageFragment = fragments;
        for (Fragment fragment : pageFragment) {
            ((DataSelectionFragment) fragment).updateSelection(text, end);
        }
    }


}
