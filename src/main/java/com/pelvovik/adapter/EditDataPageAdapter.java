/*
 * Backs a ViewPager2 with one DataSelectionFragment per ISortApi, all built in the constructor and
 * returned unchanged from createFragment. Callers address a page by its index in that list. Most
 * single-page methods check that index and ignore it, or return null or -1, when it is out of
 * range. Other methods loop over all pages to hand over the video player, reset selections or
 * search for a keyword. Every page shares the one OnSelectionListener passed in.
 */
package com.pelvovik.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ISortApi;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

import java.util.ArrayList;

/**
 * 编辑数据分页适配器
 * Edit data paging adapter
 */
public class EditDataPageAdapter extends FragmentStateAdapter {
    /**
     * Holds DataSelectionFragment instances in sortApis order, so pager position i is element i
     * here.
     */
    public ArrayList fragments;

    public EditDataPageAdapter(Fragment fragment, ArrayList sortApis, String defaultGrop, String defaultBean, boolean multi, int remoteType, DataSelectionFragment.OnSelectionListener listener) {
        super(fragment);
        fragments = new ArrayList<>();
        for (int i = 0; i < sortApis.size(); i++) {
            ISortApi iSortApi = (ISortApi) sortApis.get(i);
            // The loop index i is passed in as the page's own index within the pager.
            DataSelectionFragment page = DataSelectionFragment.newInstanceFromArgs(defaultBean, defaultGrop, iSortApi, i, multi, remoteType);
            page.setListener(listener);
            fragments.add(page);
        }
    }

    public EditDataPageAdapter(Fragment fragment, ArrayList sortApis, CategoryConfig categoryConfig, DataSelectionFragment.OnSelectionListener listener) {
        super(fragment);
        fragments = new ArrayList<>();
        for (int i = 0; i < sortApis.size(); i++) {
            // currentIndex and sortApi are set on the object returned by copy(), not on
            // categoryConfig itself.
            CategoryConfig pageConfig = categoryConfig.copy();
            pageConfig.currentIndex = i;
            pageConfig.sortApi = (ISortApi) sortApis.get(i);
            DataSelectionFragment page = DataSelectionFragment.newInstance(pageConfig);
            page.setListener(listener);
            fragments.add(page);
        }
    }


    public void setTextAt(int index, String text) {
        if (index >= 0 && index < fragments.size()) {
            DataSelectionFragment fragment = (DataSelectionFragment) fragments.get(index);
            fragment.selectItem(text);

        }
    }

    public void setPlayer(VirtualVideoView mediaPlayer, VirtualVideo virtualVideo) {
        for (int i = 0; i < fragments.size(); i++) {
            DataSelectionFragment fragment = (DataSelectionFragment) fragments.get(i);
            fragment.setVideoPlayer(mediaPlayer, virtualVideo);
        }
    }


    public void applyOptions(int index, String colorKey, int duration, boolean direction, boolean fadeIn, int layer) {
        if (index >= 0 && index < fragments.size()) {
            DataSelectionFragment fragment = (DataSelectionFragment) fragments.get(index);
            fragment.setAnimState(colorKey, duration, direction, fadeIn, layer);
        }
    }


    @Override
    public Fragment createFragment(int position) {
        // Returns the prebuilt instance rather than a new one, so the fragment whose listener and
        // player were set is the one shown.
        return (Fragment) fragments.get(position);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        fragments.clear();
        fragments = null;
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }


    public void clearTexts() {
        for (int i = 0; i < fragments.size(); i++) {
            DataSelectionFragment fragment = (DataSelectionFragment) fragments.get(i);
            fragment.selectItem("");
        }
    }


    /**
     * Stops at the first page whose clearSelectionIfMatch returns true, so later pages are never
     * asked.
     */
    public void selectMatching(String targetBeanKeyword) {
        for (int i = 0; i < fragments.size(); i++) {
            DataSelectionFragment fragment = (DataSelectionFragment) fragments.get(i);
            if (fragment.clearSelectionIfMatch(targetBeanKeyword)) {
                break;
            }
        }
    }


    /**
     * Every page except selectedIndex receives "-1", and the argument is returned unchanged. An
     * out-of-range selectedIndex sends "-1" to all pages.
     */
    public int deselectOthers(int selectedIndex) {
        for (int i = 0; i < fragments.size(); i++) {
            if (selectedIndex != i) {
                DataSelectionFragment fragment = (DataSelectionFragment) fragments.get(i);
                fragment.selectItem("-1");
            }
        }
        return selectedIndex;
    }


    public void setSelectedAt(int index, String selectedIdentifier) {
        // There is no range check here. The index must be within 0 to getItemCount()-1, or
        // ArrayList.get throws IndexOutOfBoundsException.
        DataSelectionFragment fragment = (DataSelectionFragment) fragments.get(index);
        fragment.postKeyword(selectedIdentifier);
    }


    public Object getValueAt(int index, int subIndex) {
        if (index >= 0 && index < fragments.size()) {
            DataSelectionFragment fragment = (DataSelectionFragment) fragments.get(index);
            return fragment.getItemAt(subIndex);
        } else {
            return null;
        }
    }

    /**
     * Returns -1 when index lies outside the page list. Otherwise it returns whatever that page's
     * findPosition reports.
     */
    public int indexOfAt(int index, String text) {
        if (index >= 0 && index < fragments.size()) {
            DataSelectionFragment fragment = (DataSelectionFragment) fragments.get(index);
            return fragment.findPosition(text);
        } else {
            fragments.size();
            return -1;
        }
    }

    public void setCurrentAt(int index, int position) {
        if (index >= 0 && index < fragments.size()) {
            DataSelectionFragment fragment = (DataSelectionFragment) fragments.get(index);
            fragment.refreshItem(position);
        }
    }

    /**
     * Empties the page list, after which getItemCount reports 0 and every index-checked method
     * ignores its index.
     */
    public void clearPages() {
        fragments.clear();
    }

    public void setPageIndex(int index, int position) {
        if (index >= 0 && index < fragments.size()) {
            DataSelectionFragment fragment = (DataSelectionFragment) fragments.get(index);
            fragment.scrollTo(position);
        }
    }

    /**
     * Scrolls the page at index to position 0 through setPageIndex, so it gets the same range
     * check.
     */
    public void selectPage(int index) {
        setPageIndex(index, 0);
    }

    public void resetPage(int pageIndex) {
        if (pageIndex >= 0 && pageIndex < fragments.size()) {
            DataSelectionFragment fragment = (DataSelectionFragment) fragments.get(pageIndex);
            fragment.scrollToEnd();
        }
    }


    /**
     * Clamps pageIndex into 0 to size-1, then scrolls the previous page to its end and the next
     * page to its start. For example, with 3 pages and pageIndex 5, pageIndex becomes 2: page 1
     * scrolls to its end, and the call for page 3 is dropped by selectPage's range check.
     */
    public void movePage(int movePosition, int pageIndex) {
        if (pageIndex < 0) {
            pageIndex = 0;
        } else if (pageIndex >= fragments.size()) {
            pageIndex = fragments.size() - 1;
        }
        resetPage(pageIndex - 1);
        selectPage(pageIndex + 1);
    }


    /**
     * Every page is asked, so several pages may select a match. The last matching index is
     * returned, or 0 when none match.
     */
    public int findIndexOf(String deselectOthers, int selectedIndex) {
        int index = 0;
        for (int i = 0; i < fragments.size(); i++) {
            DataSelectionFragment fragment = (DataSelectionFragment) fragments.get(i);
            if (fragment.selectIfMatch(deselectOthers, selectedIndex)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * 遍历所有数据列表的数据，若存在与此关键字匹配的数据项将其设置为被选中状态
     * Traverse the data in all data tables, and if there is a data item that matches the keyword, set it to the selected state
     *
     * @param specifiedIdentifier 指定的标识符
     *                            specified identifiers
     */
    public int findIndexOfText(String selectedIdentifier, String specifiedIdentifier) {
        // Like findIndexOf, it asks every page and keeps the last match, but it reports -1 when no
        // page matches.
        int matchedIndex = -1;
        for (int i = 0; i < fragments.size(); i++) {
            DataSelectionFragment fragment = (DataSelectionFragment) fragments.get(i);
            if (fragment.selectWithKeyword(selectedIdentifier, specifiedIdentifier)) {
                matchedIndex = i;
            }
        }
        return matchedIndex;
    }
}
