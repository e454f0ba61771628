/*
 * Lets the user pick a freeze-frame effect for the current scene and sends the choice to the host
 * through IEditListener. Creating the view builds the loading overlay and the list, then asks
 * SortModel for categories. The category named "Freeze-Frame" or "定格" has its effects loaded,
 * listed after two fixed entries and matched against downloaded and registered effects before
 * reaching FreezeAdapter. Picking a row builds effectInfo and calls applyFreeze. The confirm
 * button, commitEdit and back then apply or clear it, using the shared flags applied and confirmed
 * and the visibility of maskView.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.FreezeAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.database.EffectData;
import com.pelvovik.listener.IEditListener;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.dalrivio.camera.model.IApiInfo;

import java.util.ArrayList;
import java.util.List;

public class FreezeFragment extends BaseFragment {
    /**
     * Row order matches the adapter: index 0 is the "none" entry, index 1 the default freeze
     * entry, and fetched effects follow from index 2.
     */
    public final ArrayList<EffectFilterInfo> effectList = new ArrayList<>();

    public IEditListener editListener;
    /**
     * refreshView shows this when the scene's first media is an image. While it is visible,
     * confirming clears the freeze instead of applying effectInfo.
     */
    public View maskView; //蒙板

    public EffectInfo effectInfo;
    public String currentPath;

    public FreezeAdapter adapter;

    public CustomLoadingView loadingView;

    public String typeUrl;
    public String dataUrl;
    public SortModel sortModel;

    /**
     * Set when a row is picked. onBackPressed uses it to clear what was applied during this visit.
     */
    public boolean applied = false;
    //是否点击提交了
    public boolean confirmed = false;

    /**
     * Needs rootView to be inflated already. Cancel behaves like back, and reload retries only
     * once sortModel exists.
     */
    private void initLoadingView() {
        maskView = findView(R.id.mask);
        loadingView = (CustomLoadingView) findView(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                // sortModel stays null when loadEffects stopped on a missing URL, so false is
                // returned and nothing is retried.
                if (sortModel != null) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }
        });
    }

    private void loadEffects() {
        // With either URL empty no request is made; the error stays on screen and the reload hook
        // returns false.
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
            return;
        }
        sortModel = new SortModel(getContext(), typeUrl, dataUrl, "specialeffects",
                new SortModel.SortAndDataCallBack<EffectFilterInfo>() {
                    @Override
                    public void onSortLoaded(ArrayList sortInfos) {
                        // An empty category list leaves the loading view in its current state
                        // because no data request follows.
                        if (sortInfos == null || sortInfos.isEmpty())
                            return;
                        //定格特效只获取tag标记“定格”的effect
                        for (int i = 0; i < sortInfos.size(); i++) {
                            ISortApi sortInfo = (ISortApi) sortInfos.get(i);
                            // Names are trimmed and matched in English or Chinese. Only the first
                            // matching category requests data, then the loop returns.
                            String sortName = sortInfo.getName().trim();
                            if ("Freeze-Frame".equals(sortName) || "定格".equals(sortName)) {
                                sortModel.getEffectsData("specialeffects", sortInfo.getId(),
                                        sortInfo.getName());
                                return;
                            }
                        }
                    }

                    @Override
                    public void onDataLoaded(List filterInfo, String tag) {
                        // Cleared first so a repeated load does not duplicate rows.
                        effectList.clear();
                        // The drawable id is stored as a string to serve as the icon. These two
                        // rows carry no file, and onEffectReady treats positions 0 and 1
                        // specially.
                        effectList.add(new EffectFilterInfo(getString(R.string.vemultitrack_none),
                                null, String.valueOf(R.drawable.none_gray),0L,null));
                        effectList.add(new EffectFilterInfo(getString(R.string.vemultitrack_freeze_default),
                                null, String.valueOf(R.drawable.none_freeze),0L,null));

                        for (int i = 0; i < filterInfo.size(); i++) {
                            effectList.add((EffectFilterInfo) filterInfo.get(i));
                        }

                        // Downloaded records are matched to rows by file through findEffectInList.
                        List downloadList = EffectData.getInstance().queryAll();
                        List<EffectFilterInfo> filterList = new ArrayList<>();
                        for (int i = 0; i < effectList.size(); i++) {
                            EffectFilterInfo effect = effectList.get(i);
                            IApiInfo iApiInfo = findEffectInList(downloadList, effect.getFile());
                            // A local copy counts only if it is not older than the server entry.
                            // For example, server time 200 and local time 150 gives 200 <= 150,
                            // false, so no local path is set.
                            if (iApiInfo != null && effect.getUpdatetime() <= iApiInfo.getUpdatetime()) {
                                //下载过了,
                                effect.setLocalPath(iApiInfo.getLocalPath());

                                // A non-zero id means the file is already registered: reuse the id
                                // and copy color and duration. Otherwise init registers it, and
                                // add records file to id for later getRegistered calls.
                                int filterId = EffectManager.getInstance().getRegistered(effect.getFile());
                                if (filterId != 0) {
                                    effect.setCoreFilterId(filterId);
                                    EffectFilterInfo registeredInfo = EffectManager.getInstance().getRegisterFilterInfo(filterId);
                                    if (registeredInfo != null) {
                                        effect.setColor(registeredInfo.getColor());
                                        //设置长度
                                        effect.setDuration(registeredInfo.getDuration());
                                    }
                                } else if (EffectManager.getInstance().init(effect)) {
                                    EffectManager.getInstance().add(effect.getFile(), effect.getCoreFilterId());
                                }
                            }
                            // Every row goes into filterList, downloaded or not.
                            filterList.add(effect);
                        }
                        //保存数据
                        EffectManager.getInstance().setFilterList(filterList);
                        adapter.setEffects(effectList, 0);
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailed(String errorInfo) {
                        // The user can retry from the error view through reloadLoading, which
                        // calls getApiSort again.
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.loadError(errorInfo);
                    }
                });
        sortModel.getApiSort();
    }

    /**
     * If the context is null this returns before adapter is set. Later calls such as setEffects
     * and setSelectedPosition use adapter.
     */
    private void initRecycler() {
        RecyclerView recyclerView = (RecyclerView) findView(R.id.rv_freeze);
        Context context = getContext();
        if (context == null)
            return;
        // Glide.with(this) ties image loading to this fragment's lifecycle.
        adapter = new FreezeAdapter(context, Glide.with(this));
        adapter.setCallBack(new FreezeAdapter.OnCallBack() {
            @Override
            public Scene getScene() {
                // Scene, video and player are fetched from editListener on each call, not cached.
                return editListener.getCurrentScene();
            }

            @Override
            public VirtualVideo getVideo() {
                return editListener.getEditorVideo();
            }

            @Override
            public VirtualVideoView getPlayer() {
                return editListener.getEditor();
            }

            @Override
            public void onEffectReady(int position, String path) {
                currentPath = path;
                // Position 0 or an out-of-range position drops effectInfo and clears the freeze.
                if (position > 0 && position < effectList.size()) {
                    EffectFilterInfo filterFilterInfo = adapter.getEffect(position);
                    float startTime = Utils.intMillisToSeconds(editListener.getCurrentPosition());
                    float extendTime = 3.0f;
                    // The range starts at the playhead and lasts 3 seconds, clipped to the
                    // duration. For example, a start of 8.5 and a duration of 10 gives min(11.5,
                    // 10) = 10.
                    float endTime = Math.min(extendTime + startTime, Utils.intMillisToSeconds(editListener.getDuration()));
                    // An earlier pick's range is kept, so switching effects keeps the same
                    // timeline span; the object itself is replaced.
                    if (effectInfo != null) {
                        startTime = effectInfo.getStartTime();
                        endTime = effectInfo.getEndTime();
                    }
                    effectInfo = new EffectInfo();
                    effectInfo.setTimelineRange(startTime, endTime);
                    EffectsTag dataInfo = new EffectsTag(filterFilterInfo.getFile(), filterFilterInfo.getName(), filterFilterInfo.getType(), Utils.getNanoSuffix());
                    effectInfo.setTag(dataInfo);
                    // Only a registered file gets a filter id and the local path, category and
                    // resource id on its tag. Otherwise the tag holds just file, name, type and
                    // suffix.
                    int filterId = EffectManager.getInstance().getRegistered(filterFilterInfo.getFile());
                    if (filterId != 0) {
                        effectInfo.setFilterId(filterId);

                        dataInfo.setLocalPath(filterFilterInfo.getLocalPath());
                        dataInfo.setCategory(filterFilterInfo.getNetworkCategoryId());
                        dataInfo.setResourceId(filterFilterInfo.getNetworkId());
                    }
                    applied = true;
                    // Position 1 builds effectInfo but passes null with false. The built
                    // effectInfo is what onSure or commitEdit later passes on.
                    if (position > 1) {
                        editListener.applyFreeze(effectInfo, currentPath, true);
                    } else {
                        editListener.applyFreeze(null, currentPath, false);
                    }
                } else {
                    effectInfo = null;
                    editListener.applyFreeze(null, currentPath, false);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * The URLs travel in the arguments bundle and are read back in onAttach.
     */
    public static FreezeFragment newInstance(String typeUrl, String dataUrl) {
        FreezeFragment f = new FreezeFragment();
        Bundle args = new Bundle();
        args.putString("type_url", typeUrl);
        args.putString("data_url", dataUrl);
        f.setArguments(args);
        return f;
    }

    /**
     * When applyFreeze returns false the method returns early, so effectInfo is kept and the
     * host's onSure is not called.
     */
    private void onSure() {
        if (applied) {
            applied = false;
        }
        if (maskView.getVisibility() == View.VISIBLE) {
            editListener.applyFreeze(null, currentPath, false);
        } else {
            if (!editListener.applyFreeze(effectInfo, currentPath, false)) {
                return;
            }
        }
        effectInfo = null;
        editListener.onSure(false);
    }

    /**
     * applied is not reset here; onHiddenChanged resets it when the fragment is shown again.
     */
    @Override
    public int onBackPressed() {
        if (applied) {
            editListener.applyFreeze(null, currentPath, false);
        }
        editListener.onSure(false);
        effectInfo = null;
        return -1;
    }

    @Override
    public void refreshView() {
        // Runs only after the view exists and while the host has a scene. It resets the selection
        // to the "none" row.
        if (maskView != null && editListener.hasScene()) {
            // Assumes the scene has at least one media item.
            MediaType type = editListener.getCurrentScene().getAllMedia().get(0).getMediaType();
            if (type == MediaType.MEDIA_IMAGE_TYPE) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }
            effectInfo = null;
            adapter.setSelectedPosition(0);
        }
    }

    /**
     * Linear scan that casts each element to EffectFilterInfo and returns the first exact file
     * match. It returns null for a null list or no match.
     */
    public final EffectFilterInfo findEffectInList(List list, String name) {
        if (list != null) {
            int length = list.size();
            for (int i = 0; i < length; i++) {
                EffectFilterInfo info = (EffectFilterInfo) list.get(i);
                if (info.getFile().equals(name)) {
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement IEditListener, or this cast throws ClassCastException.
        editListener = (IEditListener) context;
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        confirmed = false;
        // Only the phone layout gets applyTopMenuHeight.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_freeze, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_freeze, container, false);
            applyTopMenuHeight();
        }
        findView(R.id.btnSure).setOnClickListener(v -> onSure());
        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_freeze);
        // Order matters: the loading view and adapter must exist before loadEffects, because its
        // callbacks use both.
        initLoadingView();
        initRecycler();
        loadEffects();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(sortModel!=null){
            sortModel.recycle();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            return;
        }
        confirmed = false;
        applied = false;
        maskView.setVisibility(View.GONE);
        effectInfo = null;
        adapter.setSelectedPosition(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting confirmed here lets commitEdit run again after resume.
        confirmed = false;
    }

    /**
     * Same apply logic as onSure but does not notify the host. confirmed makes it run once until
     * onResume, onHiddenChanged or onCreateView resets it, even when applyFreeze returns false.
     */
    public void commitEdit() {
        if (!confirmed) {
            confirmed = true;
        } else
            return;
        if (applied) {
            applied = false;
        }
        if (maskView.getVisibility() == View.VISIBLE) {
            editListener.applyFreeze(null, currentPath, false);
        } else {
            if (!editListener.applyFreeze(effectInfo, currentPath, false)) {
                return;
            }
        }
        effectInfo = null;
    }
}
