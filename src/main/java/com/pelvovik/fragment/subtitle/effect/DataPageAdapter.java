/*
 * Builds the ViewPager2 pages for the effect categories up front and keeps them in one list, so
 * page index and list index always match. The page whose name equals the jump-animation string is
 * the given EffectJumpFragment, and every other config gets its own DataSelectionFragment. The
 * remaining methods send selection and lookup calls to whichever page sits at an index, and they
 * treat the two page types differently.
 */
package com.pelvovik.fragment.subtitle.effect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;

/**
 * 数据选择分页适配器
 *
 * <p>管理多个数据页面，提供统一的数据获取和设置接口。</p>
 *
 * <p>主要功能：</p>
 * <ul>
 *   <li>创建和管理多个数据页面</li>
 *   <li>提供数据获取和刷新接口</li>
 *   <li>支持根据配置自动创建不同类型的页面</li>
 * </ul>
 *
 *
 */
public class DataPageAdapter extends FragmentStateAdapter {
    /**
     * Pages in creation order; createFragment hands back these same instances instead of building
     * new ones.
     */
    public final ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * 构造函数
     * <p>根据配置列表自动创建相应的数据页面</p>
     *
     * @param parent 父Fragment
     * @param mAnim 跳转动画页面
     * @param configs 配置列表
     * @param jumpConfig 跳转动画配置
     * @param OnDataModifiedListener 数据选择监听器
     */
    public DataPageAdapter(@NonNull Fragment parent,
                           @NonNull EffectJumpFragment mAnim,
                           @NonNull ArrayList<ISortApi> configs,
                           @Nullable CategoryConfig jumpConfig,
                           @Nullable DataSelectionFragment.OnSelectionListener OnDataModifiedListener) {
        super(parent);
        // Category names are compared with this localized string, so the jump page is found by its
        // display name, not by its id.
        String jumpName = parent.getString(R.string.vemultitrack_caption_jump_anim_name);
        for (int i = 0; i < configs.size(); i++) {
            ISortApi sort = configs.get(i);
            if (jumpName.equals(sort.getName())) {
                // The jump page's category id becomes its key, which selectItem and
                // updateSelection later compare against.
                mAnim.setJumpKey(sort.getId());
                fragments.add(mAnim);
                continue;
            }
            // Each data page gets its own copy, so currentIndex and sortApi don't leak between
            // pages; jumpConfig must be non-null whenever any config is not the jump page.
            // Example: configs [A, Jump, B] give pages A (currentIndex 0), the jump fragment, and
            // B (currentIndex 2).
            CategoryConfig config = jumpConfig.copy();
            config.currentIndex = i;
            config.sortApi = sort;
            DataSelectionFragment data = DataSelectionFragment.newInstance(config);
            data.setListener(OnDataModifiedListener);
            fragments.add(data);
        }

    }

    /**
     * 创建指定位置的Fragment
     *
     * @param position 页面位置
     * @return 对应位置的Fragment实例
     */
    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    /**
     * 获取页面数量
     *
     * @return 页面总数
     */
    @Override
    public int getItemCount() {
        return fragments.size();
    }

    /**
     * 获取指定页面的指定索引数据
     *
     * @param pageIndex 页面索引
     * @param dataIndex 数据索引
     * @return 数据对象，如果失败则返回null
     */
    @Nullable
    public Object getItemValue(int pageIndex, int dataIndex) {
        // Out-of-range indexes and the jump page both yield null.
        if (pageIndex >= 0 && pageIndex < fragments.size()) {
            Fragment fragment = fragments.get(pageIndex);
            if (fragment instanceof DataSelectionFragment) {
                return ((DataSelectionFragment) fragment).getItemAt(dataIndex);
            }
        }
        return null;
    }

    /**
     * 设置指定页面的指定项为选中状态
     *
     * @param pageIndex 页面索引
     * @param itemIndex 项索引
     */
    public void setItemValue(int pageIndex, int itemIndex) {
        if (pageIndex >= 0 && pageIndex < fragments.size()) {
            Fragment fragment = fragments.get(pageIndex);
            // Forwards to the page's refreshItem; the jump page is ignored.
            if (fragment instanceof DataSelectionFragment) {
                ((DataSelectionFragment) fragment).refreshItem(itemIndex);
            }
        }
    }

    /**
     * 刷新指定页面的指定项
     *
     * @param pageIndex 页面索引
     * @param itemIndex 项索引
     */
    public void refreshItem(int pageIndex, int itemIndex) {
        if (pageIndex >= 0 && pageIndex < fragments.size()) {
            Fragment fragment = fragments.get(pageIndex);
            // Forwards to the page's scrollTo; other page types are skipped.
            if (fragment instanceof DataSelectionFragment) {
                ((DataSelectionFragment) fragment).scrollTo(itemIndex);
            }
        }
    }

    /**
     * 根据关键词查找匹配的页面位置
     *
     * @param key 关键词
     * @param count 数量
     * @return 匹配的页面位置，如果未找到则返回0
     */
    public int findPositionByKey(String key, int count) {
        int matchedPosition = 0;
        // Every page is visited rather than stopping at the first hit, so non-matching pages also
        // get the call and the jump page clears its selection. A later match overwrites an earlier
        // one: hits at 1 and 3 return 3, and no hit returns 0.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            boolean matched = false;
            if (f instanceof DataSelectionFragment) {
                matched = ((DataSelectionFragment) f).selectIfMatch(key, count);
            } else if (f instanceof EffectJumpFragment) {
                matched = ((EffectJumpFragment) f).selectItem(key, count);
            }
            if (matched) {
                matchedPosition = i;
            }
        }
        return matchedPosition;
    }

    /**
     * 根据键和关键词查找并更新页面位置
     *
     * @param key 键
     * @param keyword 关键词
     * @return 匹配的页面位置，如果未找到则返回0
     */
    public int findPositionByValues(String key, String keyword) {
        int matchedPosition = 0;
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            // Only data pages decide the returned position; the jump page is just told to update,
            // and that also resets the shared animation state.
            if (f instanceof DataSelectionFragment) {
                if (((DataSelectionFragment) f).selectWithKeyword(key, keyword)) {
                    matchedPosition = i;
                }
            } else if (f instanceof EffectJumpFragment) {
                ((EffectJumpFragment) f).updateSelection(key, keyword);
            }
        }
        return matchedPosition;
    }
}
