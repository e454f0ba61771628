/*
 * Lets the user pick a soundtrack from two tabs: a two-column grid of cloud music categories and a
 * one-column, tree-style list of music found on the device. onAttach takes the editor and
 * parameter data from the host and the URLs from the "uiconfig" argument. onCreateView then builds
 * both lists and asks MoreMusicModel for the categories, whose callback fills the grid. Tapping a
 * category opens CloudSoundFragmentNew in the flData container. The local list is rebuilt on a
 * worker thread that fills treeNodes and hands them to the adapter through the handler, and a pick
 * from either tab goes to selectionListener and pauses the editor.
 */
package com.dalrivio.publik.fragment.music;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.pelvovik.manager.UIConfiguration;
import com.dalrivio.publik.IVideoMusicEditor;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.MusicDataAdapter;
import com.dalrivio.publik.adapter.MusicSortAdapter;
import com.dalrivio.publik.adapter.MyMusicAdapter;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.fragment.SoundSelectionFragment;
import com.dalrivio.publik.listener.OnItemClickListener;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.dalrivio.publik.model.MusicItem;
import com.dalrivio.publik.model.MusicItems;
import com.dalrivio.publik.model.MyMusicInfo;
import com.pelvovik.model.WebMusicInfo;
import com.dalrivio.publik.mvp.model.MoreMusicModel;
import com.dalrivio.publik.utils.IParamData;
import com.dalrivio.publik.utils.IParamHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐
 */
public class MusicFragmentExNew extends BaseFragment {
    public IParamData paramData;
    public UIConfiguration uiConfiguration;
    public RecyclerView musicRecyclerView;
    public MusicSortAdapter sortAdapter;
    public RecyclerView localRecyclerView;
    public MusicDataAdapter localAdapter;
    public RadioButton selectedRadio, localRadio;
    public TextView cancelView, titleView, sortNameView;
    public MusicItems musicItems;


    /**
     * Passed to each cloud category page as its sound source; read from the configuration in
     * onAttach.
     */
    public String soundUrl = null; // 音乐url
    /**
     * Category list URL that loadSortMusic gives to MoreMusicModel.loadData.
     */
    public String soundTypeUrl = null; // 音效分组url

    public String newMusicUrl;
    //云音乐
    public ArrayList cloudUrls = new ArrayList();
    /**
     * Host activity cast in onAttach; the pick and cancel paths pause it so a preview stops.
     */
    public IVideoMusicEditor editor;

    /**
     * Receives picks from both tabs and the cancel; onCancel4 calls it directly, so it must be set
     * before the user can cancel.
     */
    public SoundSelectionFragment.OnSelectionListener selectionListener;

    public void setListener(SoundSelectionFragment.OnSelectionListener l) {
        this.selectionListener = l;

    }

    /** 音效分类接口*/
    public MoreMusicModel moreMusicModel;

    /**
     * Title of the header node in the local list, read from resources in initLocalMusic.
     */
    public String localMusicName = null; // 本地音乐


    /**
     * Path handed to the local adapter with the tree; msgUpdatePath resets it to empty when that
     * file no longer exists.
     */
    public String selectedPath = "";  // 最后的地址
    /**
     * Flat list of local nodes, the header first and then one node per track, rebuilt by
     * refreshLocalMusic.
     */
    public ArrayList treeNodes = new ArrayList<>();
    public int currentLevel = 0;
    /**
     * Next node key, reset to 0 on each refresh, so a header plus three tracks gets keys 0, 1, 2,
     * 3 and leaves the counter at 4.
     */
    public int nodeCounter = 0; //目录树键值
    /**
     * True from initLocalMusic until the first onResume clears it.
     */
    private boolean skipResumeRefresh = false;

    /**
     * Called from onCreateView once rootView is inflated; wires the cancel button and the two
     * tabs, then builds the cloud grid and the local list.
     */
    private void initView() {
        selectedRadio = (RadioButton) findView(R.id.btn_selected);
        titleView = (TextView) findView(R.id.tvTitle);
        sortNameView = (TextView) findView(R.id.tvSortName);
        cancelView = (TextView) findView(R.id.tvCancel);
        localRadio = (RadioButton) findView(R.id.btn_local);

        cancelView.setOnClickListener(v -> {
            onCancel4();
        });

        // The selected tab shows the category grid and hides the local list, the local tab does
        // the reverse, and both set the title and sort label to the tab name.
        selectedRadio.setOnClickListener(v -> {
            titleView.setText(getResources().getString(R.string.vepub_splice_selected_music));
            sortNameView.setText(getResources().getString(R.string.vepub_splice_selected_music));
            findView(R.id.flLocal).setVisibility(View.GONE);
            findView(R.id.rv_music).setVisibility(View.VISIBLE);
        });

        localRadio.setOnClickListener(v -> {
            titleView.setText(getResources().getString(R.string.vepub_splice_local_music));
            sortNameView.setText(getResources().getString(R.string.vepub_splice_local_music));
            findView(R.id.flLocal).setVisibility(View.VISIBLE);
            findView(R.id.rv_music).setVisibility(View.GONE);
        });

        initSortList();


        //本地
        initLocalMusic();
    }

    //接口默认排序
    private void initSortList() {
        musicRecyclerView = (RecyclerView) findView(R.id.rv_music);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false);
        musicRecyclerView.setLayoutManager(layoutManager);
        sortAdapter = new MusicSortAdapter(context, Glide.with(context));

       // The tapped position indexes cloudUrls, so the grid order must match the URL list from
       // onSortLoaded; tapping the second cell loads cloudUrls.get(1).
       sortAdapter.setOnItemClickListener(new OnItemClickListener() {
           @Override
           public void onItemClick(int position, Object obj) {
               // 云音乐
               findView(R.id.flData).setVisibility(View.VISIBLE);
               // A new page per tap, shown over the grid in flData and removed again on pick or
               // cancel; only a pick also pauses the editor.
               CloudSoundFragmentNew cloudSoundFragment = new CloudSoundFragmentNew();
               cloudSoundFragment.setListener(new SoundSelectionFragment.OnSelectionListener() {
                   @Override
                   public void onSelected(AudioMusicInfo audioMusicInfo) {
                       if (selectionListener != null) {
                           selectionListener.onSelected(audioMusicInfo);
                       }
                       findView(R.id.flData).setVisibility(View.GONE);
                       removeFragment(cloudSoundFragment);
                       editor.pause();
                   }

                   @Override
                   public void onCancel() {
                       findView(R.id.flData).setVisibility(View.GONE);
                       removeFragment(cloudSoundFragment);
                   }
               });
               cloudSoundFragment.setMusicSource((String) cloudUrls.get(position), soundUrl, "cloud_music");
               showFragment(R.id.flData, cloudSoundFragment, false, true);
           }
       });

        musicRecyclerView.setAdapter(sortAdapter);

        // 添加滚动监听器
        musicRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The title stays hidden while the app bar is at y 0 or below, and shows once the
                // bar has scrolled up to a negative y.
                if (findView(R.id.appbar).getY() >= 0) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

            }
        });
    }

    /**
     * Builds the single-column local list and starts its first load.
     */
    public final void initLocalMusic() {
        localMusicName = getString(R.string.local_music);

        musicItems = new MusicItems(getContext());
        // flLocal is itself the RecyclerView, so the tab switches hide or show this list directly.
        localRecyclerView = (RecyclerView) findView(R.id.flLocal);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1, LinearLayoutManager.VERTICAL, false);
        localRecyclerView.setLayoutManager(layoutManager);
        localAdapter = new MusicDataAdapter(getContext(), Glide.with(context));
        // A local pick switches back to the selected tab before passing the track on, so the list
        // closes after a choice; cancel does nothing here.
        localAdapter.setSoundListener(new SoundSelectionFragment.OnSelectionListener() {
            @Override
            public void onSelected(AudioMusicInfo audioMusicInfo) {
                selectedRadio.setChecked(true);
                localRadio.setChecked(false);
                findView(R.id.rv_music).setVisibility(View.VISIBLE);
                findView(R.id.flLocal).setVisibility(View.GONE);
                if (selectionListener != null) {
                    selectionListener.onSelected(audioMusicInfo);
                }

                editor.pause();
            }

            @Override
            public void onCancel() {

            }
        });

        localRecyclerView.setAdapter(localAdapter);

        // 添加滚动监听器
        localRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (findView(R.id.appbar).getY() >= 0) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

            }
        });
        skipResumeRefresh = true;
        refreshLocalMusic();
    }

    //==========================================云音乐================================================

    public final int msgClear = 1; // 清空数据
    public final int msgUpdatePath = 2; // 更新本地目录
    public final int msgNotify = 3; // 更新数据显示
    /**
     * Runs on the looper of the thread that creates the fragment; the worker in refreshLocalMusic
     * posts the clear and the tree hand-off here.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgClear:
                    localAdapter.clear();
                    break;
                case msgUpdatePath:
                    // A stale path, such as a track deleted since it was chosen, falls back to
                    // empty before the adapter gets it.
                    if (!TextUtils.isEmpty(selectedPath) && !new File(selectedPath).exists()) {
                        selectedPath = "";
                    }

                    // Hands over the whole node list once the worker has added the header and
                    // every track.
                    localAdapter.setTreeNodes(treeNodes, selectedPath);
                    break;
            }
        }
    };

    /**
     * Only onSortLoaded acts; the other results leave the fragment unchanged.
     */
    public MoreMusicModel.IMusicCallBack callback = new MoreMusicModel.IMusicCallBack() {
        @Override
        public void onResult(List list) {

        }

        @Override
        public void onLoaded(ArrayList urls) {

        }

        @Override
        public void onSortLoaded(ArrayList urls, ArrayList list) {
            // The URLs and the display list are kept side by side, so grid position i opens
            // urls.get(i).
            cloudUrls = urls;
            sortAdapter.addAll(list, -1);
        }

        @Override
        public void onFailed() {

        }
    };

    /**
     * 刷新列表
     */
    public final void refreshLocalMusic() {

        // The clear is queued on the handler, and the worker's msgUpdatePath is queued after it,
        // so the adapter is cleared before it receives the new tree.
        handler.sendEmptyMessage(msgClear);
        treeNodes.clear();

        ThreadPoolUtils.executeEx(() -> {
            // Keys restart at 0 on each refresh, and the header takes key 0.
            nodeCounter = 0;
            currentLevel = 2;
            //第一个
            MyMusicAdapter.TreeNode listRoot = new MyMusicAdapter.TreeNode();
            // The header node carries no track data, only the local music title.
            listRoot.data = null;
            listRoot.header = 1;
            listRoot.title = localMusicName;
            listRoot.type = 2; // 类型
            listRoot.level = currentLevel; // 层级
            listRoot.key = nodeCounter++; // 键值
            if (localAdapter != null) localAdapter.addNode(listRoot); // 添加根节点
            treeNodes.add(listRoot); // 添加到数据

            //解析下一个
            loadMusicItems(1, null);
            // Sent after all nodes are built, so the adapter gets the full list in one call.
            handler.sendEmptyMessage(msgUpdatePath);
            handler.sendEmptyMessage(msgNotify);
        });
    }

    /**
     * Loads tracks through musicItems, then adds one node per non-null item, copying its title,
     * path and duration into a WebMusicInfo.
     */
    public final void loadMusicItems(int currentLevel, ArrayList files) {
        // The currentLevel parameter only reaches musicItems.loadMusic; the node levels below use
        // the field.
        musicItems.loadMusic(currentLevel, files);
        for (int i = 0; i < musicItems.size(); i++) {
            MusicItem item = musicItems.get(i);
            if (item == null) {
                continue;
            }
            WebMusicInfo webInfo = new WebMusicInfo();
            webInfo.setMusicName(item.getTitle());
            webInfo.setLocalPath(item.getPath());
            webInfo.setDuration(item.getDuration());

            MyMusicAdapter.TreeNode listRoot = new MyMusicAdapter.TreeNode();
            listRoot.data = new MyMusicInfo(webInfo); // 数据
            listRoot.type = 2;
            listRoot.header = 0;
            // this.currentLevel rather than the parameter, so tracks share level 2 with the
            // header.
            listRoot.level = this.currentLevel; // 层级
            // Keys continue from the header, so the first track gets 1.
            listRoot.key = nodeCounter++; // 键值
            if (localAdapter != null) localAdapter.addNode(listRoot); // 添加节点

            treeNodes.add(listRoot);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement both IVideoMusicEditor and IParamHandler, or these
        // casts throw ClassCastException.
        editor = (IVideoMusicEditor) context;
        paramData = ((IParamHandler) context).getParamData();
        // Arguments normally come from newInstance, which stores the configuration under
        // "uiconfig".
        if (getArguments() != null) {
            uiConfiguration = getArguments().getParcelable("uiconfig");
            newMusicUrl = uiConfiguration.newMusicUrl.trim();
            soundTypeUrl = uiConfiguration.soundTypeUrl;
            soundUrl = uiConfiguration.soundUrl;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.vepub_music_fragment_new, container,
                false);
        initView();
        // The category request starts after initView, so sortAdapter exists when onSortLoaded
        // fills it.
        loadSortMusic();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Stops preview playback while the fragment is not in the foreground; the player itself is
        // kept until onDestroy.
        if (localAdapter != null) localAdapter.stopPlayback();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after initLocalMusic skips this, since initLocalMusic has already
        // started a load.
        if (skipResumeRefresh) {
            skipResumeRefresh = false;
        } else {
            // Later resumes reload the local list, so tracks added while away appear.
            refreshLocalMusic();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (localAdapter != null) localAdapter.releasePlayer();
        // moreMusicModel is created by loadSortMusic during onCreateView.
        moreMusicModel.recycle();
    }

    /**
     * 分类音乐刷新
     */
    private void loadSortMusic() {
        moreMusicModel = new MoreMusicModel(callback);
        moreMusicModel.loadData(soundTypeUrl, "cloud_music");
    }

    /**
     * Factory that stores the configuration onAttach reads back.
     */
    public static MusicFragmentExNew newInstance(UIConfiguration uiConfiguration) {
        Bundle args = new Bundle();
        MusicFragmentExNew fragment = new MusicFragmentExNew();
        args.putParcelable("uiconfig", uiConfiguration);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resets the view to the category tab, frees the local player, pauses and stops the editor and
     * tells selectionListener, then returns the base class's result.
     */
    @Override
    public int onCancel4() {
        selectedRadio.setChecked(true);
        localRadio.setChecked(false);
        findView(R.id.rv_music).setVisibility(View.VISIBLE);
        findView(R.id.flLocal).setVisibility(View.GONE);

        if (localAdapter != null) {
            localAdapter.releasePlayer();
        }
        editor.pause();
        editor.stop();
        selectionListener.onCancel();

        return super.onCancel4();
    }

}
