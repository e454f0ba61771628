/*
 * Hosts four music sources in a ViewPager2: popular, local music, local video and import. The
 * pager and a RadioGroup stay in sync both ways, because button clicks call selectPage and page
 * changes check the matching button. Each child fragment receives the external OnMusicListener if
 * one was set, otherwise the host context that onAttach cast to that interface. When the
 * local-music page appears with no songs, the permission handler created in onCreateView asks for
 * audio access. On success it reloads local music; on refusal it shows a toast.
 */
package com.pelvovik.demo.music;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.dalrivio.permission.PermissionHandler;

import java.util.ArrayList;

/**
 * 音乐选择
 */
public class MusicSelectedFragment extends BaseFragment {

    public static MusicSelectedFragment newInstance() {
        return new MusicSelectedFragment();
    }

    public ViewPager2 viewPager;

    //当前的4个按钮
    public RadioGroup radioGroup;
    public RadioButton popularRadio;
    public RadioButton localMusicRadio;
    public RadioButton localVideoRadio;
    public RadioButton importMusicRadio;

    //fragment
    public ArrayList fragments = new ArrayList();
    /**
     * Kept separately so the page-change callback and the permission callback can check its song
     * count and trigger a reload.
     */
    public MusicLocalFragment localFragment;//本地歌曲

    public PermissionHandler permissionHandler;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_selected;
    }

    @Override
    public void initView(View view) {

        // Playback is stopped first so a previewed track does not keep playing after the picker
        // closes; the external listener is preferred over the host context.
        findViewById(R.id.btnClose).setOnClickListener(v -> {
            if (MusicManager.getInstance().isPlaying()) {
                MusicManager.getInstance().stopPlayer();
            }

            if (externalListener != null) {
                externalListener.onClose();
            } else {
                listener.onClose();
            }
        });

        viewPager = (ViewPager2) rootView.findViewById(R.id.vpMusic);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.rgMusicGroup);
        popularRadio = (RadioButton) rootView.findViewById(R.id.rbPopularMusic);
        localMusicRadio = (RadioButton) rootView.findViewById(R.id.rbLocalMusic);
        localVideoRadio = (RadioButton) rootView.findViewById(R.id.rbLocalVideo);
        importMusicRadio = (RadioButton) rootView.findViewById(R.id.rbImportMusic);

        // These indices must match the insertion order in initFragments.
        popularRadio.setOnClickListener(v -> selectPage(0));//选择热门音乐
        localMusicRadio.setOnClickListener(v -> selectPage(1));//选择本地音乐
        localVideoRadio.setOnClickListener(v -> selectPage(2));//选择本地视频
        importMusicRadio.setOnClickListener(v -> selectPage(3));//导入音乐

        initFragments();
        initViewPager();
    }

    /**
     * The listener is chosen once, when the children are created, so setOnMusicListener must be
     * called before initView for the children to get the external listener.
     */
    private void initFragments() {
        //对应上面的view
        MusicBaseFragment music = MusicPopularFragment.newInstance();//热门音乐
        if (externalListener != null) {
            music.setListener(externalListener);
        } else {
            music.setListener(listener);
        }
        fragments.add(music);

        localFragment = MusicLocalFragment.newInstance();//本地音乐
        if (externalListener != null) {
            localFragment.setListener(externalListener);
        } else {
            localFragment.setListener(listener);
        }
        fragments.add(localFragment);

        music = MusicVideoFragment.newInstance();//本地视频
        if (externalListener != null) {
            music.setListener(externalListener);
        } else {
            music.setListener(listener);
        }
        fragments.add(music);

        music = MusicImportFragment.newInstance();//导入音乐
        if (externalListener != null) {
            music.setListener(externalListener);
        } else {
            music.setListener(listener);
        }
        fragments.add(music);
    }

    /**
     * When set, this replaces the context listener, both for the close button and for every child
     * page.
     */
    public OnMusicListener externalListener;

    public void setOnMusicListener(OnMusicListener listener) {
        this.externalListener = listener;
    }

    public final void initViewPager() {
        MusicPageAdapter adapter = new MusicPageAdapter(this, fragments);
        viewPager.setAdapter(adapter);
        // Keeps pages within two positions of the current one alive; from page 0, pages 1 and 2
        // stay built, and page 3 is rebuilt when reached.
        viewPager.setOffscreenPageLimit(2);//缓存视图存储数量

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    radioGroup.check(R.id.rbPopularMusic);
                } else if (position == 1) {
                    radioGroup.check(R.id.rbLocalMusic);

                    // A count of 0 means nothing has loaded yet, for example on first visit or
                    // after a denied permission, so permission is requested and onSuccess triggers
                    // loadLocalMusic.
                    if (localFragment != null && localFragment.getMusicCount() == 0) {
                        permissionHandler.requestPermissions(permissionHandler.getMediaAudioPermissions());
                    }
                } else if (position == 2) {
                    radioGroup.check(R.id.rbLocalVideo);
                } else if (position == 3) {
                    radioGroup.check(R.id.rbImportMusic);
                }
            }
        });
    }

    //0 1 2 3
    public final void selectPage(int position) {
        // Skips the call when the page is already current, so tapping the active button does
        // nothing.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
    }

    public OnMusicListener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The attaching context must implement OnMusicListener, or this cast throws
        // ClassCastException.
        listener = (OnMusicListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The callbacks reach localFragment only if it exists; onSuccess does nothing when the
        // local page has not been created.
        permissionHandler = new PermissionHandler(requireActivity(), this, new PermissionHandler.Callback() {
            @Override
            public void onCancel() {
                Toast.makeText(getContext(), com.dalrivio.music.R.string.vemusic_permission_media_audio_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                if (localFragment != null) {
                    localFragment.loadLocalMusic();
                }
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Hands the pager the pre-built instances from the shared list instead of constructing new
     * fragments, so getItemCount follows that list's size.
     */
    public static class MusicPageAdapter extends FragmentStateAdapter {
        public final ArrayList fragments;

        public MusicPageAdapter(Fragment fragment, ArrayList fragments) {
            super(fragment);
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }
}
