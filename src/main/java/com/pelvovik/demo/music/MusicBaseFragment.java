/*
 * Shared base for the music list fragments. It sets up the list with a MusicAdapter, a loading
 * view and a lazily inflated empty view. A chosen item whose file exists goes to the listener as a
 * SoundInfo with path and name; otherwise the adapter downloads it. Subclasses pick grid or list
 * layout through isGridLayout and call the init methods from their own setup.
 */
package com.pelvovik.demo.music;

import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.alvaza.base.lib.utils.FileUtils;

public abstract class MusicBaseFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public MusicAdapter adapter;
    public View emptyView;
    public CustomLoadingView loadingView;
    public OnMusicListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_list;
    }

    public void initLoadingView() {
        loadingView = (CustomLoadingView) findViewById(R.id.loading);
        loadingView.setHideCancel(true);
    }

    /**
     * Grid mode uses 4 columns and also puts the adapter in square mode, so layout and cell style
     * always agree.
     */
    public void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rvMusic);
        if (isGridLayout()) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
        } else {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }
        adapter = new MusicAdapter(getContext(), Glide.with(this), isGridLayout());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((position, data) -> {
            ICategoryApi item = (ICategoryApi) data;
            if (item == null) return;
            if (FileUtils.isExist(item.getLocalPath())) {
                SoundInfo model = new SoundInfo();
                model.setPath(item.getLocalPath());
                model.setName(item.getName());
                if (listener != null) listener.onSoundSelected(model);
            } else {
                adapter.downloadItem(position);
            }
        });
    }

    /**
     * Subclasses override this to switch to the 4-column grid.
     */
    public boolean isGridLayout() {
        return false;
    }

    /**
     * Errors reuse the loading view, which is made visible to show the message.
     */
    public void showError(String error) {
        if (loadingView != null) {
            setLoadingVisible(true);
            loadingView.loadError(error);
        }
    }

    public void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            if (visible) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is kept and only its visibility
     * changes later.
     */
    public void setEmptyVisible(boolean visible) {
        if (visible) {
            if (emptyView == null) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.vsMediaNone);
                emptyView = viewStub.inflate();
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyView != null) emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * This releases the shared MusicManager, which stops playback and clears every adapter's
     * listener, not only this fragment's.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MusicManager.getInstance().release();
    }

    public void setListener(OnMusicListener listener) {
        this.listener = listener;
    }
}
