/*
 * Shows a template picker with a category row and a template row, fed by MusicBelveZaViewModel
 * through LiveData observers. Choosing a category loads that group's templates, while the sort
 * entry at position 0 clears the applied template. Tapping a template applies it if its data is
 * already local, and otherwise starts a download tracked in downloadProgress by URL. Download
 * callbacks update the shared group cache and post messages to handler, whose main-thread callback
 * refreshes the adapter and re-runs onTemplateClick when a download finishes. sortId,
 * sortPosition, selectedTemplate and pendingTemplate carry the selection between these paths.
 */
package com.dalrivio.lite.demo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.dalrivio.lite.ILiteVideoEditorHandler;
import com.dalrivio.lite.adapter.MusicAEAdapter;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.SortAdapter;
import com.dalrivio.publik.database.MVData;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.model.particle.AETemplateInfo;
import com.dalrivio.publik.ui.loading.CustomLoadingView;
import com.dalrivio.publik.utils.AETemplateUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class MusicBelveZa extends BaseFragment {
    public RecyclerView templateRecyclerView;
    public RecyclerView sortRecyclerView;
    public MusicBelveZaViewModel viewModel;
    public MusicAEAdapter templateAdapter;
    public SortAdapter sortAdapter;
    public String mode;
    public String url;
    public ILiteVideoEditorHandler editorHandler;
    public Context context2;
    public CustomLoadingView loadingView;
    /**
     * Id of the last category chosen at a position above 0; picking the none entry leaves it
     * unchanged, so a later template tap can restore it.
     */
    public String sortId;

    /**
     * Passed to loadTemplateList, which makes it the only item of the none group cached under id
     * "0"; setPendingTemplate must run before onCreateView for that to happen.
     */
    public AETemplateInfo pendingTemplate = null;
    public AETemplateInfo selectedTemplate;
    /**
     * Stays -2 until a category is clicked; 0 means the none entry was the last one picked.
     */
    public int sortPosition = -2;

    public MusicBelveZa() {
    }

    /**
     * Null or empty input becomes "", other input is trimmed. Either one empty makes onCreateView
     * show an error instead of loading. Both are kept in the arguments, which onCreate reads back
     * when the system recreates the fragment through the no-argument constructor.
     */
    public MusicBelveZa(String url, String mode) {
        this.mode = TextUtils.isEmpty(mode) ? "" : mode.trim();
        this.url = TextUtils.isEmpty(url) ? "" : url.trim();
        Bundle bundle = new Bundle();
        bundle.putString("url", this.url);
        bundle.putString("mode", this.mode);
        setArguments(bundle);
    }

    /**
     * Sets both the template seeded into the none group and the one updateTemplateList marks as
     * selected.
     */
    public void setPendingTemplate(AETemplateInfo template1) {
        pendingTemplate = template1;
        selectedTemplate = template1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        context2 = context;
        // The host must implement ILiteVideoEditorHandler; any other context fails this cast with
        // a ClassCastException.
        editorHandler = (ILiteVideoEditorHandler) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("url");
            mode = getArguments().getString("mode");
        }
        // Opened here and closed in onDestroy, so the two calls stay balanced over the fragment's
        // life.
        MVData.getInstance().initialize(getContext());
        identityString = "MusicBelveZa";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Creates handler before the observers below can send MSG_LOAD_FAILED through it;
        // onDestroyView sets it back to null.
        initHandler();
        rootView = inflater.inflate(com.dalrivio.lite.R.layout.velite_fragment_music_ae_layout, container, false);
        viewModel = new ViewModelProvider(this).get(MusicBelveZaViewModel.class);

        // 1) 观察分组列表
        viewModel.getTemplateListLiveData().observe(getViewLifecycleOwner(), list -> {
            // The view model posts null when the category request returns nothing, and that case
            // is ignored here; an empty list reports a load failure instead.
            if (list == null) return;
            if (list.isEmpty()) {
                if (handler != null) {
                    handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
                }
                return;
            }

            // With more than one entry, index 1 is selected because index 0 is the none entry the
            // view model adds, so [none, A, B] selects A and loads A's group.
            sortAdapter.setItems(list, list.size() > 1 ? 1 : 0);

            // 选中默认分组
            sortId = list.get(list.size() > 1 ? 1 : 0).getSortId();

            // 拉取默认分组下的模板
            viewModel.loadGroup(sortId);
        });

        // 2) 观察模板列表
        viewModel.getGroupLiveData().observe(getViewLifecycleOwner(), group -> {
            if (group != null) {
                updateTemplateList(group.templateInfoList);
            }
            // The template panel is revealed and the loading view hidden even when group is null.
            getChildView(com.dalrivio.lite.R.id.ll_ae).setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        });

        loadingView = (CustomLoadingView) getChildView(R.id.loading);
        getChildView(com.dalrivio.lite.R.id.rlBottomMenu).setVisibility(View.GONE);

        // 初始化排序UI
        sortRecyclerView = (RecyclerView) getChildView(com.dalrivio.lite.R.id.rv_ae_sort);
        sortAdapter = new SortAdapter(getContext(), Glide.with(this));
        sortRecyclerView.setAdapter(sortAdapter);
        sortAdapter.enablePoints();

        // Position 0 is the none entry: it clears the selected and applied template without
        // touching sortId or loading any group.
        sortAdapter.setOnItemClickListener((position, id) -> {
            if (position > 0) {
                sortId = id;
            }
            sortPosition = position;
            if (position <= 0) {
                selectedTemplate = null;
                editorHandler.applyTemplate(null);
                templateAdapter.clearSelection();
                sortAdapter.setUseAltIcon(false);
                return;
            }
            // Indexes the same list that was passed to sortAdapter.setItems, so position maps to
            // the entry shown; a cached group is posted back without a request.
            String groupId = viewModel.getTemplateListLiveData()
                    .getValue()
                    .get(position)
                    .getSortId();
            viewModel.loadGroup(groupId);
        });

        // 初始化模板UI
        templateRecyclerView = (RecyclerView) getChildView(com.dalrivio.lite.R.id.rv_ae);
        templateRecyclerView.setVisibility(View.VISIBLE);
        // The supplier returns the current downloadProgress map on each call, so the adapter sees
        // progress added later.
        templateAdapter = new MusicAEAdapter(getContext(), () -> downloadProgress, Glide.with(this));
        templateRecyclerView.setAdapter(templateAdapter);

        templateAdapter.setOnItemClickListener((position, info) -> {
            // After the none entry was picked, sortId still holds the previous category, which is
            // selected again before the tap is handled.
            if (sortPosition == 0) {
                sortAdapter.selectById(sortId);
            }
            onTemplateClick(info.getGroupId(), position);
            // Scans every category and highlights each one whose id equals the tapped template's
            // group id.
            for (int j = 0; j < sortAdapter.getItems().size(); j++) {
                String selectSortId = ((com.dalrivio.camera.model.ISortApi) sortAdapter.getItems().get(j)).getSortId();
                if (info.getGroupId().equals(selectSortId)) {
                    sortAdapter.setSelectedPosition7(j);
                }
            }
        });
        // Either value empty, as the String constructor normalises it, stops loading and shows the
        // error text; otherwise the category list is requested with pendingTemplate seeding the
        // none group.
        if (TextUtils.isEmpty(url)
                || TextUtils.isEmpty(mode)) {
            loadingView.loadError(getString(R.string.vepub_url_null));
        } else {
            // 拉取排序列表
            viewModel.loadTemplateList(pendingTemplate, true);
        }
        sortAdapter.setUseAltIcon(true);
        return rootView;
    }

    // 统一更新模板列表选择
    private void updateTemplateList(List<AETemplateInfo> templateInfos) {
        // selPos stays -1 when nothing is selected or the selected template is not in this group;
        // otherwise it is the index of the first item with the same getId, e.g. 2 if the third
        // item matches.
        int selPos = -1;
        if (selectedTemplate != null) {
            for (int i = 0; i < templateInfos.size(); i++) {
                if (templateInfos.get(i).getId() == selectedTemplate.getId()) {
                    selPos = i;
                    break;
                }
            }
        }
        templateAdapter.setItems(templateInfos, selPos);
    }

    /**
     * Handles a tap or a finished download at position within the cached group groupId. A template
     * with a data path is applied only when position equals the adapter's pendingPosition; one
     * without is selected and either downloaded or, with no network, left with a prompt. A
     * negative position clears the applied template and selects item 0.
     */
    public final void onTemplateClick(String groupId, int position) {
        if (position >= 0) {
            IGroup group = findGroup(groupId);
            if (group == null) return;

            AETemplateInfo info = (AETemplateInfo) group.templateInfoList.get(position);
            if (info != null) {
                if (!TextUtils.isEmpty(info.getDataPath())) {
                    if (templateAdapter.pendingPosition == position) {
                        editorHandler.applyTemplate(info);
                    }
                } else if (CoreUtils.checkNetworkInfo(context2) == 0) {
                    templateAdapter.selectItem(position);
                    showToastRes(com.dalrivio.lite.R.string.veliteuisdk_please_open_wifi);
                } else {
                    downloadTemplate(groupId, position, info);
                    templateAdapter.selectItem(position);
                }
                // Recorded even while the template is still downloading, so updateTemplateList
                // keeps it selected when the group is shown again.
                selectedTemplate = info;
                pendingTemplate = info;
                sortAdapter.setUseAltIcon(true);
            }
        } else {
            pendingTemplate = null;
            editorHandler.applyTemplate(null);
            templateAdapter.selectItem(0);
        }
    }

    /**
     * Returns null for an empty id or an id the view model has not cached yet.
     */
    public final IGroup findGroup(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        return viewModel.getGroupCache().get(groupId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler = null;
        MVData.getInstance().close();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every download started through DownLoadUtils and forgets their progress, so the
        // map no longer blocks a new download of the same URL.
        if (downloadProgress != null) {
            DownLoadUtils.forceCancelAll();
            downloadProgress.clear();
        }
        if (handler != null) {
            handler.removeMessages(MSG_DOWNLOAD_START);
            handler.removeMessages(MSG_DOWNLOAD_FINISHED);
            handler.removeMessages(MSG_DOWNLOAD_CANCELED);
            // A null token removes all remaining messages and callbacks; setting handler to null
            // then makes the download callbacks skip their work.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Message codes handled by the callback built in initHandler; arg1 carries the template
     * position.
     */
    public final int MSG_LOAD_FAILED = 54;
    public final int MSG_DOWNLOAD_START = 55;
    public final int MSG_DOWNLOAD_FINISHED = 56;
    public final int MSG_DOWNLOAD_CANCELED = -58;

    /**
     * Maps a template URL to its last progress value; a present key means a download is running,
     * and downloadTemplate returns early for it.
     */
    public HashMap downloadProgress = new HashMap();
    public Handler handler = null;
    private void initHandler() {
        // Built on the looper of the thread calling initHandler, the main thread from
        // onCreateView, so the cases below run where views may be changed; returning false lets
        // Handler.handleMessage run afterwards.
        handler = new Handler(message -> {
            int what = message.what;
            switch (what) {
                case MSG_LOAD_FAILED:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(getString(R.string.load_http_failed));
                    break;
                case MSG_DOWNLOAD_START:
                    int index = message.arg1;
                    templateAdapter.setSelectedAndRefresh(index);
                    break;
                // Reloads the adapter from the cached group, whose item at index was replaced by
                // the parsed template, then re-runs onTemplateClick so the now local template can
                // be applied.
                case MSG_DOWNLOAD_FINISHED:
                    index = message.arg1;
                    String groupId = (String) message.obj;
                    List aeTemplateInfoList = findGroup(groupId).templateInfoList;
                    templateAdapter.setItems(aeTemplateInfoList, index);
                    templateAdapter.onItemDownloaded(index);
                    onTemplateClick(groupId, index);
                    break;
                case MSG_DOWNLOAD_CANCELED:
                    index = message.arg1;
                    templateAdapter.setSelectedPosition4(index);
                    break;
            }
            return false;
        });
    }


    /**
     * 下载模板
     */
    public final void downloadTemplate(final String groupId, final int position, final AETemplateInfo info) {
        // Downloads info's zip to the path getTemplateFilePath derives from its URL, using the
        // URL's hash code as the download id; a second call for a URL already in downloadProgress
        // returns at once.
        String downloadUrl = info.getUrl();
        if (downloadProgress.containsKey(downloadUrl)) {
            return;
        }
        DownLoadUtils downLoadUtils = new DownLoadUtils(getContext(), downloadUrl.hashCode(), downloadUrl, viewModel.getTemplateFilePath(downloadUrl));
        downLoadUtils.DownFile(new IDownFileListener() {
            public void onProgress(long id, int progress) {
                // Listener callbacks do nothing once handler is null, which onDestroyView
                // arranges, or when isActive is false.
                if (isActive && handler != null) {
                    downloadProgress.put(downloadUrl, progress);
                    templateAdapter.updateProgress(position, progress);
                }
            }

            public void Finished(long id, String filepath) {
                LogUtil.i(identityString, "Finished : " + filepath);
                if (isActive && handler != null) {
                    downloadProgress.remove(downloadUrl);
                    try {
                        AETemplateInfo aeTemplateInfo = AETemplateUtils.parseAE(filepath);
                        if (aeTemplateInfo != null) {
                            aeTemplateInfo.setUrl(info.getUrl());
                            aeTemplateInfo.setCoverUrl(info.getCoverUrl());
                            aeTemplateInfo.setName(info.getName());

                            aeTemplateInfo.setGroupId(groupId);
                            IGroup group = findGroup(groupId);
                            if (group != null) {
                                // Replaces the placeholder at position in the cached list, so
                                // later findGroup and loadGroup calls see the parsed template.
                                group.templateInfoList.set(position, aeTemplateInfo);
                                // The refresh message is sent only if this category is still the
                                // current sortId; otherwise only the cache update is kept.
                                if (TextUtils.equals(sortId, groupId)) {
                                    handler.obtainMessage(MSG_DOWNLOAD_FINISHED, position, 0, groupId).sendToTarget();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void Canceled(long id) {
                if (isActive && handler != null) {
                    downloadProgress.remove(downloadUrl);
                    handler.obtainMessage(MSG_DOWNLOAD_CANCELED, position, 0, downloadUrl).sendToTarget();
                }
            }
        });
        // Marks the download as running with progress 1 and asks the handler to select and refresh
        // position.
        if (isActive && handler != null) {
            downloadProgress.put(downloadUrl, 1);
            handler.obtainMessage(MSG_DOWNLOAD_START, position, 0, downloadUrl).sendToTarget();
        }
    }
}
