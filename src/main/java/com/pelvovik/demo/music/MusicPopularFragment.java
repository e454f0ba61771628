/*
 * Shows popular music fetched from a remote category: initView sets up the list and loading views,
 * then loadData asks a SortModel for the "cardpoint_music" category using URLs from the SDK's UI
 * configuration. On success, each item missing a cover URL gets a bundled cover drawable, and
 * every item gets a local path derived from its file name before the adapter is filled. On failure
 * the message is passed to showError.
 */
package com.pelvovik.demo.music;

import android.text.TextUtils;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.PathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门音乐
 */
public class MusicPopularFragment extends MusicBaseFragment {


    public static MusicPopularFragment newInstance() {
        return new MusicPopularFragment();
    }

    @Override
    public void initView(View view) {
        initRecyclerView();
        initLoadingView();
        loadData();
    }

    private void loadData() {
        UIConfiguration ui = SdkEntry.getSdkService().getUIConfig();
        SortModel model = new SortModel(getContext(), ui.mResTypeUrl, ui.mEffectUrl, "cardpoint_music", new SortModel.DataCallBack() {
            @Override
            public void onDataLoaded(List items, String folder) {
                ArrayList<ICategoryApi> list = new ArrayList<>();
                // The callback's raw List is cast without checking, so every element must be an
                // ICategoryApi or the loop throws ClassCastException.
                for (ICategoryApi api : (List<ICategoryApi>) items) {
                    if (TextUtils.isEmpty(api.getCover())) {
                        api.setCoverId(R.drawable.ic_music_cover);
                    }
                    api.setLocalPath(PathUtils.getMusicPath(api.getFile()));
                    list.add(api);
                }
                adapter.setData(list);

                setEmptyVisible(list.size() <= 0);
                setLoadingVisible(false);
            }

            @Override
            public void onFailed(String message) {
                showError(message);
            }
        });
        // Empty name and id in the ISortApi ask the model for the category without any narrower
        // filter.
        model.getCategory(new ISortApi("", ""));
    }
}
