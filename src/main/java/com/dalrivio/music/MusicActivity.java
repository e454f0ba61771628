/*
 * Music picker screen built from a three-tab pager of music, sound effect and import pages, a
 * search overlay, and a loading dialog for its pages. Pages report a chosen item through
 * onMusicSelected, which returns it to the caller as an activity result along with a type taken
 * from the current tab. The search fragment is shown in mainParent over the hidden mainContent and
 * taken down again by the back key.
 */
package com.dalrivio.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayoutMediator;
import com.dalrivio.bean.MusicData;
import com.dalrivio.listener.ILoading;
import com.dalrivio.music.databinding.VemusicMainLayoutBinding;
import com.dalrivio.music.fragment.ImportFragment;
import com.dalrivio.music.fragment.MusicFragment;
import com.dalrivio.music.fragment.SearchFragment;
import com.dalrivio.ui.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class MusicActivity extends FragmentActivity implements OnSelectionListener, ILoading {
    public VemusicMainLayoutBinding binding;
    /**
     * Created when the search icon is first tapped and set back to null when back closes the
     * overlay, so each opening after a close gets a new instance.
     */
    public SearchFragment searchFragment; //搜索

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = VemusicMainLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.ivClose.setOnClickListener(v -> finish());
        binding.ivSearch.setOnClickListener(v -> {
            if (searchFragment == null)
                searchFragment = SearchFragment.newInstance();
            binding.mainParent.setVisibility(View.VISIBLE);
            // replace drops whatever fragment mainParent held; commitAllowingStateLoss avoids the
            // exception a plain commit throws after state has been saved.
            getSupportFragmentManager().beginTransaction().replace(binding.mainParent.getId(), searchFragment).commitAllowingStateLoss();
            binding.mainContent.setVisibility(View.GONE);
        });
        // The same list is handed to the adapter, so its three entries fix both the page count and
        // the tab labels; their order must match the positions in createFragment.
        titles.clear();
        titles.add(getString(R.string.vemusic_title));
        titles.add(getString(R.string.vemusic_effect));
        titles.add(getString(R.string.vemusic_import));
        binding.viewPager.setAdapter(new MyPagerAdapter(this, titles));
        new TabLayoutMediator(binding.tabLayout, binding.viewPager, (tab, position) -> tab.setText((CharSequence) titles.get(position))).attach();
        // Swiping is off, so pages change only through the tabs.
        binding.viewPager.setUserInputEnabled(false);
    }

    /**
     * Initialized with the instance, before onCreate fills it.
     */
    public List titles = new ArrayList();

    @Override
    public void onBackPressed() {
        // While the search overlay is visible, back closes it instead of leaving the activity.
        if (binding.mainParent.getVisibility() == View.VISIBLE) {
            binding.mainContent.setVisibility(View.VISIBLE);
            if (searchFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(searchFragment).commitAllowingStateLoss();
                searchFragment = null;
            }
            binding.mainParent.setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }

    /**
     * (加载进度条)
     **/
    public LoadingDialog loadingDialog;

    @Override
    public LoadingDialog showLoadingDialog(String strMsg) {
        // Built once and reused while showing; it cannot be cancelled by back or an outside touch,
        // so it stays until dismissLoading, and a call while it shows only swaps the message.
        if (null == loadingDialog) {
            LoadingDialog.Builder mUpBuilder = new LoadingDialog.Builder(this);
            loadingDialog = mUpBuilder.setCancelable(false).setCanceledOnTouchOutside(false).setCancelListener(null)
                    .create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setMessage(strMsg);
        return loadingDialog;
    }

    @Override
    public void dismissLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Dropping the reference means the next show builds a fresh dialog.
            loadingDialog = null;
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog(getString(com.dalrivio.common.R.string.isloading));
    }


    @Override
    public void onDestroy() {
        // The dialog is dismissed before the window goes away; binding is cleared only after the
        // superclass call.
        dismissLoading();
        super.onDestroy();
        binding = null;
    }

    @Override
    public void onMusicSelected(MusicData item) {
        if (item != null) {
            Intent intent = new Intent();
            intent.putExtra("_music_result_data", item);
            // Tab index 1 is the sound-effect page, reported as "audio"; the music and import tabs
            // both report "music2".
            intent.putExtra("_music_result_type", (binding.viewPager.getCurrentItem() == 1) ? "audio" : "music2");
            setResult(RESULT_OK, intent);
        }
        // Finishes even for a null item, in which case no result is set and the caller sees
        // RESULT_CANCELED.
        finish();
    }

    /**
     * Holds one fragment per page, built with the adapter and returned as the same instances on
     * every createFragment call.
     */
    public class MyPagerAdapter extends FragmentStateAdapter {
        public List titles;
        public MusicFragment musicFragment2 = MusicFragment.newInstance("music2");
        public MusicFragment musicFragmentAudio = MusicFragment.newInstance("audio");
        public ImportFragment importFragment = ImportFragment.newInstance();

        public MyPagerAdapter(FragmentActivity fragment, List titles) {
            super(fragment);
            this.titles = titles;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if (position == 0)
                return musicFragment2;
            if (position == 1)
                return musicFragmentAudio;
            // Any position past 1 gets the import page.
            return importFragment;
        }

        @Override
        public int getItemCount() {
            return titles.size();
        }

    }
}
