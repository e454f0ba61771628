/*
 * Hosts two pages in a ViewPager, a local music list and a LocalVideoMusicFragment, switched by a
 * radio group or by two buttons in a separate menu bar. Radio changes, button clicks and page
 * swipes all end in setPagerPage, and switchTab also records currentTab and restyles the buttons.
 * When menuHidden is set before the view is created, the radio strip is hidden and the button bar
 * shown instead. Selections made on the music page are forwarded to selectionListener.
 */
package com.dalrivio.publik.fragment.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvaza.base.lib.ui.ExtButton;
import com.dalrivio.publik.MoreMusicActivity;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseV4Fragment;
import com.dalrivio.publik.fragment.LocalVideoMusicFragment;
import com.dalrivio.publik.fragment.SoundSelectionFragment;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.dalrivio.camera.ui.ExtViewPager;

import java.util.ArrayList;

public class LocalFragmentNew extends BaseV4Fragment {
    public View rootView2;
    public HorizontalScrollView menuScrollView;
    public ExtViewPager viewPager;
    public RadioGroup tabGroup;
    /**
     * Child pages in pager order, index 0 music and index 1 video; MyPageAdapter holds this same
     * list.
     */
    public ArrayList fragments = new ArrayList();
    /**
     * Read only in setupFragments, so it must be set before onCreateView to take effect.
     */
    public boolean menuHidden = false;
    public LocalVideoMusicFragment localVideoFragment;
    public MyPageAdapter pageAdapter;
    public SoundSelectionFragment.OnSelectionListener selectionListener;
    public int currentTab = 0;
    public RelativeLayout menuLayout;
    public ExtButton localMusicButton;
    public ExtButton localVoiceButton;
    public ImageView cancelButton;
    public ImageView moreButton;
    /**
     * Page opened when the view is created: 0 for music, 1 for video.
     */
    public int initialTab = 0;
    public LocalMusicFragmentNew localMusicFragment;

    public LocalFragmentNew() {
    }

    private void initViews() {
        this.viewPager = this.rootView2.findViewById(R.id.vpMusicMain);
        this.menuScrollView = this.rootView2.findViewById(R.id.hsvMenu);
        this.tabGroup = this.rootView2.findViewById(R.id.rgMusicGroup);
        // Only the two known radio ids move the pager; any other id is ignored.
        this.tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbLocalMusic) {
                LocalFragmentNew.this.setPagerPage(0);
            } else if (checkedId == R.id.rbLocalVideo) {
                LocalFragmentNew.this.setPagerPage(1);
            }

        });
        this.menuLayout = this.rootView2.findViewById(R.id.rl_menu);
        this.localMusicButton = this.rootView2.findViewById(R.id.btn_local_music);
        this.localVoiceButton = this.rootView2.findViewById(R.id.btn_local_voice);
        this.cancelButton = this.rootView2.findViewById(R.id.btn_cancel);
        this.moreButton = this.rootView2.findViewById(R.id.btn_more);
        this.moreButton.setVisibility(View.GONE);
        this.localMusicButton.setOnClickListener((v) -> {
            this.switchTab(0);
        });
        this.localVoiceButton.setOnClickListener((v) -> {
            this.switchTab(1);
        });
        // Back is pressed only when the host is MoreMusicActivity; elsewhere the button does
        // nothing.
        this.cancelButton.setOnClickListener((v) -> {
            if (this.getActivity() instanceof MoreMusicActivity) {
                this.getActivity().onBackPressed();
            }

        });
        this.moreButton.setOnClickListener((v) -> {
            if (this.currentTab == 0) {
                this.localMusicFragment.onMoreClick();
            }

        });
    }

    /**
     * Reuses existing child fragments when the view is recreated and clears the list first, so the
     * pager never holds duplicates. The music page's cancel is ignored; only selections are passed
     * on, and only when selectionListener is set.
     */
    private void setupFragments() {
        if (this.localMusicFragment == null) {
            this.localMusicFragment = new LocalMusicFragmentNew();
        }
        this.localMusicFragment.setMenuHidden(this.menuHidden);
        this.localMusicFragment.setSoundListener(new SoundSelectionFragment.OnSelectionListener() {
            @Override
            public void onSelected(AudioMusicInfo info) {
                if (selectionListener != null) {
                    selectionListener.onSelected(info);
                }
            }
            @Override
            public void onCancel() {

            }
        });
        if (this.localVideoFragment == null) {
            this.localVideoFragment = new LocalVideoMusicFragment();
        }
        this.fragments.clear();
        this.fragments.add(this.localMusicFragment);
        this.fragments.add(this.localVideoFragment);
        this.pageAdapter = new MyPageAdapter(this.getChildFragmentManager(), this.fragments);
        this.viewPager.setAdapter(this.pageAdapter);
        // With two pages, this keeps both child fragments alive, so switching does not recreate
        // them.
        this.viewPager.setOffscreenPageLimit(2);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Keeps the radio group and buttons in step with swipes; the setPagerPage calls this
            // triggers find the page already current and do nothing.
            public void onPageSelected(int position) {
                if (position == 0) {
                    LocalFragmentNew.this.tabGroup.check(R.id.rbLocalMusic);
                    LocalFragmentNew.this.switchTab(0);
                } else if (position == 1) {
                    LocalFragmentNew.this.switchTab(1);
                    LocalFragmentNew.this.tabGroup.check(R.id.rbLocalVideo);
                }

            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        // Only the hidden case changes visibility; otherwise the layout's own visibility stands.
        if (this.menuHidden) {
            this.menuScrollView.setVisibility(View.GONE);
            this.menuLayout.setVisibility(View.VISIBLE);
        }

        this.switchTab(this.initialTab);
    }

    /**
     * An index other than 0 or 1 still moves the pager and sets currentTab but leaves the button
     * styles unchanged. -16777216 and -1 are opaque black and white ARGB ints, so the selected
     * tab's button gets black text and the other white.
     */
    private void switchTab(int tabIndex) {
        this.setPagerPage(tabIndex);
        this.currentTab = tabIndex;
        if (tabIndex == 0) {
            this.moreButton.setVisibility(View.GONE);
            this.localMusicButton.setBackgroundResource(R.drawable.vepub_trim_video_construct_p);
            this.localMusicButton.setTextColor(-16777216);
            this.localVoiceButton.setBackgroundResource(R.drawable.vepub_cover_tail_n);
            this.localVoiceButton.setTextColor(-1);
        } else if (tabIndex == 1) {
            this.moreButton.setVisibility(View.GONE);
            this.localMusicButton.setBackgroundResource(R.drawable.vepub_cover_head_n);
            this.localMusicButton.setTextColor(-1);
            this.localVoiceButton.setBackgroundResource(R.drawable.vepub_trim_video_cutoff_p);
            this.localVoiceButton.setTextColor(-16777216);
        }

    }

    /**
     * Skipping the call when the page is already shown stops the cycle between onPageSelected, the
     * radio listener and switchTab.
     */
    private void setPagerPage(int id) {
        if (this.viewPager.getCurrentItem() != id) {
            this.viewPager.setCurrentItem(id, true);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView2 = inflater.inflate(R.layout.vepub_ve_local_layout, container, false);
        this.initViews();
        this.setupFragments();
        return this.rootView2;
    }

    public void setSoundListener(SoundSelectionFragment.OnSelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Serves pages from the list passed in, which is the outer fragments list itself, so positions
     * follow its order.
     */
    public class MyPageAdapter extends FragmentPagerAdapter {
        public ArrayList fragments = new ArrayList();

        public MyPageAdapter(FragmentManager fm, ArrayList list) {
            super(fm);
            this.fragments = list;
        }

        public Fragment getItem(int index) {
            return (Fragment)this.fragments.get(index);
        }

        public int getCount() {
            return this.fragments.size();
        }
    }
}
