/*
 * Shows the AE templates of one sort in a list and gets the chosen one ready for recording.
 * loadTemplates fills the shared templates list, either from stored likes or from AESortModel.
 * refreshTemplateFiles then swaps in parsed templates for every zip already in the cache path and
 * marks the one matching the exposure value as selected. A tap runs selectTemplate, which copies
 * (segmentation) or downloads the zip, parses it, replaces the item and calls itself again. An
 * item that already has a data path is loaded at once or parked in CameraViewModel, and loaded
 * templates reach the host through OnTempListener.
 */
package com.dalrivio.camera.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.base.BaseFragment;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.TempRecorderAdapter;
import com.dalrivio.camera.model.AESortModel;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.model.bean.LikeInfo;
import com.dalrivio.camera.utils.AETemplateUtils;
import com.dalrivio.camera.utils.RecorderAETemplateUtils;
import com.dalrivio.camera.viewmodel.CameraViewModel;
import com.dalrivio.camera.viewmodel.TemplateViewModel;
import com.dalrivio.helper.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RecorderTempFragment extends BaseFragment {
    public TempRecorderAdapter adapter;
    public CameraViewModel cameraViewModel;
    public OnTempListener listener;
    /**
     * Read from the arguments in onAttach and passed to AESortModel when a non-like sort is
     * loaded.
     */
    public String aeTypeUrl = null;
    public String sortId;
    /**
     * Holds AETemplateInfo items whose indexes match adapter positions, since clicks and download
     * callbacks index it by position. onDestroy sets it to null, which is why the load callbacks
     * check it before use.
     */
    public ArrayList templates = new ArrayList<>();
    public TemplateViewModel templateViewModel;
    public AETemplateInfo currentTemplate;
    public RecyclerView recyclerView;
    public DownLoadUtils downLoader;

    /**
     * The name joins the MD5 of the URL with the update time. For example, update time 12 gives
     * "<ae dir>/<md5>12.zip", so a changed update time points to a new file and the older zip is
     * not reused.
     */
    public static String getTemplateCachePath(AETemplateInfo item) {
        return PathUtils.getAePath() + "/" + MD5.getMD5(item.getUrl()) + item.getUpdatetime() + ".zip";
    }

    private void initRecyclerView(){
        recyclerView = (RecyclerView) findViewById(R.id.rv_data);
        adapter = new TempRecorderAdapter(Glide.with(this));
        recyclerView.setAdapter(adapter);
        // The adapter position goes straight into selectTemplate, which indexes templates with it.
        adapter.setOnItemClickListener((position, v) -> selectTemplate(position));
    }

    private void refreshTemplateFiles() { //加载模板文件，为了判断本地 ae是否，被下载过，已经存在
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            // A field initializer, so it reads the exposure value when the runnable is built on
            // the calling thread, before onBackground runs.
            private AETemplateInfo cached = cameraViewModel.getExposure().getValue();
            // Stays -1 (no selection) unless a cached item's URL matches; if several match, the
            // last index wins.
            private int select = -1;

            @Override
            public void onBackground() {
                for (int i = 0; i < templates.size(); i++) {
                    AETemplateInfo item = (AETemplateInfo) templates.get(i);
                    String zipFile = getTemplateCachePath(item);
                    // Items without a cached zip, or whose zip fails to parse, keep their list
                    // entry unchanged; parse errors only print a stack trace.
                    if (FileUtils.isExist(zipFile)) {
                        try {
                            if (FileUtils.isExist(zipFile)) {
                                AETemplateInfo ae = AETemplateUtils.parseAE(zipFile);
                                if (ae != null) {
                                    ae.setName(item.getName());
                                    ae.setIconPath(item.getIconPath());
                                    ae.setZipFile(zipFile);
                                    ae.setUrl(item.getUrl());
                                    ae.setUpdatetime(item.getUpdatetime());
                                    // The parsed copy takes the list entry's name, icon, URL and
                                    // update time, so the cache path it yields stays the same.
                                    templates.set(i, ae);
                                    if (cached != null && TextUtils.equals(cached.getUrl(), item.getUrl())) {
                                        select = i;
                                    }
                                }
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onEnd() {
                // Passes the whole list with the selection index; the prompt view is shown only
                // when the list is empty.
                adapter.setData(templates, select);
                findViewById(R.id.tv_prompt).setVisibility(templates.isEmpty() ? View.VISIBLE : View.GONE);

            }
        });

    }

    public static RecorderTempFragment newInstance(String url, String sort) {
        RecorderTempFragment fragment = new RecorderTempFragment();
        Bundle bundle = new Bundle();
        // These keys are the ones onAttach reads back.
        bundle.putString("ae_type_url", url);
        bundle.putString("sort_id", sort);
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        // Reset first so a missing bundle leaves no earlier URL behind; sortId is not reset.
        aeTypeUrl = null;
        if (bundle != null) {
            aeTypeUrl = bundle.getString("ae_type_url");
            sortId = bundle.getString("sort_id");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vecamera_fragment_recorder_temp, container, false);
        // Both view models come from the activity, so the selection and camera state are shared
        // with other fragments of that activity.
        templateViewModel = new ViewModelProvider(requireActivity()).get(TemplateViewModel.class);
        templateViewModel.getTemplateSelection().observe(getViewLifecycleOwner(), s -> {
            if (s == null) {
                return;
            }
            // When another sort's template is selected, this list drops its highlight; a null
            // sortId never clears it.
            if(sortId != null && !TextUtils.equals(sortId, s)){
                adapter.clearSelection();
            }
        });

        cameraViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        // A true recording flag loads the template parked in progress, then clears both values so
        // the same hand-off is not replayed; the write of false fires this observer again, and
        // that pass does nothing.
        cameraViewModel.getRecording().observe(getViewLifecycleOwner(), loaded -> {
            if (loaded) {
                AETemplateInfo value = cameraViewModel.getProgress().getValue();
                if (value != null) {
                    loadTemplate(value);
                }
                cameraViewModel.getProgress().setValue(null);
                cameraViewModel.getRecording().setValue(false);
            }
        });
        // Must run before loadTemplates, which returns at once while adapter is still null.
        initRecyclerView();
        loadTemplates();
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Callbacks that arrive after this check isRunning or null before touching the list.
        adapter = null;
        if (templates != null) {
            templates.clear();
            templates = null;
        }
        listener = null;
        cameraViewModel = null;
        templateViewModel = null;
        downLoader = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
    }

    public void setListener(OnTempListener listener) {
        this.listener = listener;
    }

    /**
     * Three paths: segmentation copies its zip from assets, other sorts download it, and an item
     * that already has a data path is loaded. The first two parse the zip, replace the item and
     * call this method again.
     */
    public final void selectTemplate(final int position) {

        // An out-of-range position throws here; the null check only covers a null entry in the
        // list.
        currentTemplate = (AETemplateInfo) templates.get(position);
        if (currentTemplate == null) {
            return;
        }
        // In the segmentation sort, the template URL is an asset path. It is copied into the cache
        // path, parsed and swapped into the list, then selectTemplate runs again on the new item;
        // a copy or parse that fails leaves the item as it is and stops there.
        if ("segmentation".equals(sortId)) {
            if (TextUtils.isEmpty(currentTemplate.getDataPath())) {
                ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                    @Override
                    public void onBackground() {
                        String dstZip = getTemplateCachePath(currentTemplate);
                        // The asset copy is skipped when the cache zip already exists, so a repeat
                        // tap only parses.
                        if (!new File(dstZip).exists()) {
                            Context context = requireActivity();
                            if (context != null) {
                                CoreUtils.assetRes2File(context.getAssets(), currentTemplate.getUrl(), dstZip);
                            }
                        }
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        String dstPath = getTemplateCachePath(currentTemplate);
                        File out = new File(dstPath);
                        AETemplateInfo ae =
                                parseTemplateInfo(out.getAbsolutePath(), currentTemplate);
                        // A null parse result leaves the item unchanged and ends without loading
                        // or a message.
                        if (ae != null) {
                            templates.set(position, ae);
                            adapter.replaceItem(ae, position);
                            selectTemplate(position);
                        }
                    }
                });
            } else {
                // With a data path the segmentation sort loads at once and skips the clip-index
                // hand-off used by other sorts.
                RecorderAETemplateUtils.loadTemplate(currentTemplate, new RecorderAETemplateUtils.LoadListener() {
                    @Override
                    public void onLoaded(AETemplateInfo template) {
                        if (listener != null) {
                            listener.onTemplateLoaded(template, sortId);
                        }
                    }

                    @Override
                    public void onFailed(String url) {
                        showToastRes(R.string.vecamera_ae_template_error);
                    }
                });
            }
            return;
        }

        if (TextUtils.isEmpty(currentTemplate.getDataPath())) {
            // A result of 0 is treated as no network: a toast is shown and no download starts.
            if (CoreUtils.checkNetworkInfo(getContext()) == 0) {
                showToast(getString(com.dalrivio.music.R.string.vemusic_please_check_network));
                return;
            }
            String zipFile = getTemplateCachePath(currentTemplate);
            // The URL hash is the download id, and the target is the cache path, so
            // refreshTemplateFiles finds the zip later.
            downLoader = new DownLoadUtils(getContext(), currentTemplate.getUrl().hashCode(), currentTemplate.getUrl(), zipFile);
            downLoader.setConfig(0, 10, 300);
            // The adapter's download state starts here; Canceled and onFailed end it with
            // onDownloadFinished, while Finished resets it only when isRunning holds.
            adapter.startDownload(position);
            downLoader.DownFile(new IDownListener() {
                @Override
                public void Canceled(long id) {
                    downLoader = null;
                    if (isRunning) {
                        showToast(getString(R.string.vecamera_download_failed));
                    }
                    adapter.onDownloadFinished(position);
                }

                @Override
                public void Finished(long id, String path) {
                    downLoader = null;
                    if (isRunning) {
                        adapter.onDownloadReset(position);
                        // The item is read again from templates at the same position rather than
                        // from currentTemplate, and the path is rebuilt from it.
                        File out = new File(getTemplateCachePath((AETemplateInfo) templates.get(position)));
                        if (out.exists()) {
                            AETemplateInfo ae = parseTemplateInfo(out.getAbsolutePath(), (AETemplateInfo) templates.get(position));
                            // A zip that cannot be parsed leaves the list item as it is.
                            if (ae == null) {
                                return;
                            }
                            templates.set(position, ae);
                            adapter.replaceItem(ae, position);
                            if (isRunning) {
                                // The parsed item now sits at this position, so the repeat call
                                // goes through the same checks with it.
                                selectTemplate(position);
                            }
                        }
                    }


                }

                @Override
                public void onFailed(long id, int errorCode) {
                    downLoader = null;
                    // An error code of -1 is reported as a network problem, even when isRunning is
                    // false; any other code shows a toast only when isRunning holds.
                    if (errorCode == -1) {
                        // 网络异常
                        showToast(getString(com.dalrivio.music.R.string.vemusic_please_check_network));
                    } else {
                        if (isRunning) {
                            showToast(getString(R.string.vecamera_download_failed));
                        }
                    }
                    adapter.onDownloadFinished(position);
                }

                @Override
                public void onProgress(long id, int percent) {
                    // Progress goes to the adapter by position; nothing here checks isRunning.
                    adapter.updateProgress(position, percent);
                }
            });
        } else {
            // 已经存在
            // 直接使用
            AETemplateInfo template = (AETemplateInfo) templates.get(position);
            // When the clip index is not 4, the template is not loaded here:
            // RecorderAETemplateUtils.loadTemplate(null, null) runs, the index is set to 4 and the
            // template is parked in progress. The recording observer loads it once the recording
            // flag turns true.
            if (cameraViewModel.getClipIndex().getValue() != 4) {
                RecorderAETemplateUtils.loadTemplate(null, null);
                cameraViewModel.getClipIndex().setValue(4);
                cameraViewModel.getProgress().setValue(template);
                return;
            }

            loadTemplate((AETemplateInfo) templates.get(position));

        }
    }

    /**
     * Returns null when parseAE returns null or throws a JSON or IO error. Otherwise it returns
     * the parsed template with the list item's name, icon, URL and update time, and the zip path
     * set to dstPath.
     */
    public final AETemplateInfo parseTemplateInfo(String dstPath, AETemplateInfo item) {
        AETemplateInfo out = null;
        try {
            AETemplateInfo ae = AETemplateUtils.parseAE(dstPath);
            if (ae != null) {
                ae.setName(item.getName());
                ae.setIconPath(item.getIconPath());
                ae.setZipFile(dstPath);
                ae.setUrl(item.getUrl());
                ae.setUpdatetime(item.getUpdatetime());
                out = ae;
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return out;
    }

    public final void loadTemplate(AETemplateInfo template) {
        // Success goes to the listener with this fragment's sortId; failure shows the template
        // error toast.
        RecorderAETemplateUtils.loadTemplate(template, new RecorderAETemplateUtils.LoadListener() {
            @Override
            public void onLoaded(AETemplateInfo template) {
                if (listener != null) {
                    listener.onTemplateLoaded(template, sortId);
                }
            }

            @Override
            public void onFailed(String error) {
                showToast(getString(R.string.vecamera_ae_template_error));
            }
        });
    }

    public void loadTemplates() {
        // Returns before the view is built, since the results are handed to the adapter.
        if (adapter == null) {
            return;
        }
        // The "_like" sort builds items only from stored likes (URL, cover, name, update time);
        // refreshTemplateFiles then upgrades those whose zip is cached.
        if ("_like".equals(sortId)) {
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                // Filled on the background thread and read in onEnd, which copies it into
                // templates.
                private List result = new ArrayList<>();

                @Override
                public void onBackground() {
                    List likes = templateViewModel.loadLikes();
                    if (likes != null) {
                        int size = likes.size();
                        for (int i = 0; i < size; i++) {
                            LikeInfo like = (LikeInfo) likes.get(i);
                            AETemplateInfo template = new AETemplateInfo();
                            template.setUrl(like.getUrl());
                            template.setIconPath(like.getCover());
                            template.setName(like.getName());
                            template.setUpdatetime(like.getUpdateTime());
                            result.add(template);
                        }
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    // A destroyed fragment has a null templates list, so the result is dropped
                    // there.
                    if (isRunning
                            && templates != null) {
                        templates.clear();
                        templates.addAll(result);
                        refreshTemplateFiles();

                    }
                }
            });

        } else {
            //模板
            AESortModel model = new AESortModel(new SortModel.SortAndDataCallBack() {

                @Override
                public void onSuccess(List mSreBitmap) {
                }

                @Override
                public void onSortLoaded(ArrayList url) {
                }

                @Override
                public void onDataLoaded(List datas, String sortId) {
                    // A null data list leaves the current items untouched; a non-null one replaces
                    // them and rescans the cache.
                    if (isRunning && datas != null
                            && templates != null) {
                        templates.clear();
                        templates.addAll(datas);
                        refreshTemplateFiles();
                    }
                }

                @Override
                public void onFailed() {
                }
            }, null, aeTypeUrl, "recorderAE");
            model.loadTemplateInBackground(sortId);
        }
    }

    /**
     * Does nothing before the view is built or after onDestroy, since both leave adapter null.
     */
    public void updateTemplateItem(AETemplateInfo item) {
        if (adapter != null) {
            adapter.selectTemplate(item);
        }
    }

    /**
     * Only the fragment whose sortId equals the given type rescans its cached zips; a null sortId
     * matches only a null type.
     */
    public void onSortChanged(String type) {
        if (TextUtils.equals(sortId, type)) {
            refreshTemplateFiles();
        }
    }

    /**
     * Receives each loaded template together with the sortId of the fragment that loaded it.
     */
    public interface OnTempListener {

        void onTemplateLoaded(AETemplateInfo item, String type);

    }
}
