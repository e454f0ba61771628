/*
 * Fills a batch of transitions by picking each one at random from per-category lists, then reports
 * the whole batch through an OnTransitionListener once it is full. The category lists arrive
 * asynchronously from SortModel callbacks and are stored by category id in transitionsBySort. They
 * come either from an API query of categories or from a list handed to the constructor.
 * prepareTransitions opens a batch and pickRandomTransition fills one slot; each branch leads to
 * one addTransition, either directly, through the random fallback, or after a download via
 * processDownloadedFile. remainingCount and transitionResults hold the batch state, so only one
 * batch is open at a time.
 */
package com.pelvovik.demo.beats;

import android.content.Context;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.beats.listener.OnTransitionListener;
import com.pelvovik.manager.TransitionManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.Transition;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 随机选取转场，必要时下载转场资源
 */
public class TransitionHelper {
    public final Context context;
    public final SortModel sortModel;
    public final OnTransitionListener listener;
    /**
     * Downloads in progress, keyed by the TransitionInfo's hashCode widened to long. That same
     * value is the download id that every callback receives.
     */
    public final HashMap downloadingInfos = new HashMap<>();
    public final ArrayList sortList = new ArrayList<>();
    /**
     * Maps a category id to the List of TransitionInfo delivered by onDataLoaded. A later delivery
     * for the same id replaces the earlier list.
     */
    public final HashMap transitionsBySort = new HashMap();
    /**
     * Number of results the open batch needs. When it is 0 no batch is open, and addTransition
     * then reports after every single result.
     */
    public int remainingCount = 0;
    public final ArrayList transitionResults = new ArrayList<>();

    /**
     * 从接口获取转场分类
     */
    public TransitionHelper(Context context) {
        this.context = context;
        // The context must implement OnTransitionListener, otherwise this cast throws
        // ClassCastException.
        listener = (OnTransitionListener) context;
        UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
        // onDataLoaded fills transitionsBySort, which pickRandomTransition reads. A category whose
        // data never arrives stays absent, and picks from it fall back to random transitions.
        sortModel = new SortModel(context, uiConfig.mResTypeUrl, uiConfig.transitionUrl, "transition",new SortModel.SortAndDataCallBack<TransitionInfo>() {
            @Override
            public void onSortLoaded(ArrayList sortList) {
                setSortList(sortList);
            }

            @Override
            public void onDataLoaded(List shots, String sortId) {
                transitionsBySort.put(sortId, shots);
            }

            @Override
            public void onFailed(String error) {

            }
        });
       // Starts the category query, which answers later through onSortLoaded. Picks made before
       // that find sortList empty and use TransitionManager's random transition.
       sortModel.getApiSort(uiConfig.mMinVerTransition);

    }
    /**
     * 使用指定的转场分类
     */
    public TransitionHelper(Context context, ArrayList catList,OnTransitionListener listener) {
        this.context = context;
        this.listener = listener;
        UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
        sortModel = new SortModel(context, uiConfig.mResTypeUrl, uiConfig.transitionUrl, "transition",new SortModel.SortAndDataCallBack<TransitionInfo>() {
            @Override
            public void onSortLoaded(ArrayList sortList) {

            }

            @Override
            public void onDataLoaded(List shots, String sortId) {
                transitionsBySort.put(sortId, shots);
            }

            @Override
            public void onFailed(String error) {

            }
        });
        // The given categories are used as they are and their transition lists are requested at
        // once, so no category query is made.
        setSortList(catList);

    }

    /**
     * Replaces the category list (null gives an empty one) and asks sortModel for the transitions
     * of each category. Lists already in transitionsBySort are kept.
     */
    public final void setSortList(ArrayList sortList) {
        this.sortList.clear();
        if (sortList != null) {
            this.sortList.addAll(sortList);
        }
        // Every entry must implement ISortApi, as this cast and pickRandomTransition require.
        for (ISortApi info : (ArrayList<ISortApi>) this.sortList) {
            sortModel.getTransition(context, info.getId());
        }
    }

    public final void downloadTransition(TransitionInfo info) {
        // If the same info is already downloading, the slot is filled at once with a random
        // transition, so the batch count still advances.
        if (downloadingInfos.containsValue(info)) {
            addRandomTransition();
            return;
        }
        long id = info.hashCode();
        downloadingInfos.put(id, info);
        // The file is saved to getLocalFilePath(info). processDownloadedFile recomputes that same
        // path to decide whether to unzip.
        new DownLoadUtils(context, id, info.getFile(), getLocalFilePath(info)).DownFile(new IDownListener() {
            @Override
            public void onProgress(long downId, int progress) {

            }

            @Override
            public void Finished(long downId, String localPath) {
                // The info is looked up by download id. Removing it lets a later pick of the same
                // info start a new download.
                TransitionInfo downInfo = (TransitionInfo) downloadingInfos.remove(downId);
                processDownloadedFile(downInfo, localPath);
            }

            @Override
            public void onFailed(long downId, int error_code) {
                // A failed download still fills its slot with a random transition, so the batch
                // can complete.
                downloadingInfos.remove(downId);
                addRandomTransition();
            }

            @Override
            public void Canceled(long downId) {
                // A cancelled download also fills its slot with a random transition.
                downloadingInfos.remove(downId);
                addRandomTransition();
            }
        });
    }

    /**
     * Archives are unzipped and the resource inside is located. The result is stored as the local
     * path, and TransitionManager turns it into a Transition; if that Transition reports an error,
     * a random one is used instead.
     */
    public final void processDownloadedFile(TransitionInfo info, String res) {
        String path = getLocalFilePath(info);
        // Only paths containing zip are unpacked, and the test looks at the whole path.
        // getLocalFilePath gives .zip whenever the remote file name mentions none of glsl, jpg or
        // pag.
        if (path.toLowerCase().contains("zip".toLowerCase())) {
            try {
                // Each archive gets its own folder under the transition directory, named after the
                // hash of the downloaded file's path. For example, res.hashCode() 12345 gives a
                // folder called 12345.
                String dir = PathUtils.resolvePath(PathUtils.getTransitionDir(), String.valueOf(res.hashCode()));
                String unzipDir = FileUtils.unzip(res, dir);
                boolean exist = false;
                File[] files = new File(unzipDir).listFiles();
                // If the folder cannot be listed, the archive is not deleted and res simply
                // becomes the unzip folder.
                if (files == null) {
                    res = unzipDir;
                } else {
                    // Once the folder is listed, the downloaded archive is deleted and the
                    // resource path points into the unzip folder.
                    FileUtils.deleteAll(res);
                    res = unzipDir;
                    // 依次查找 glsl、zip、json、jpg 资源
                    for (File f : files) {
                        if (f.getName().toLowerCase().contains("glsl")) {
                            info.setGlsl();
                            // A GLSL file takes precedence over every other type. Its path is the
                            // unzip folder string joined directly to the file name.
                            res = unzipDir + f.getName();
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        for (File f : files) {
                            // A nested archive marks the transition as JSON and is unpacked into
                            // the same folder. Its unzip result becomes the path.
                            if (f.getName().toLowerCase().contains("zip")) {
                                info.setJson();
                                String canPath = PathUtils.getCanonicalPath(f);
                                res = FileUtils.unzip(canPath, dir);
                                exist = true;
                                break;
                            }
                        }
                    }
                    if (!exist) {
                        for (File f : files) {
                            // For a JSON file, the path stays the unzip folder itself.
                            if (f.getName().toLowerCase().contains("json")) {
                                info.setJson();
                                exist = true;
                                break;
                            }
                        }
                    }

                    if (!exist) {
                        for (File f : files) {
                            // An image is used only when no glsl, zip or json file was found; its
                            // name is appended to the folder path. If nothing matches, res stays
                            // the folder and the type on info is left unchanged.
                            if (f.getName().toLowerCase().contains("jpg") || f.getName().toLowerCase().contains("jfif")) {
                                res += f.getName();
                                info.setJpg();
                                break;
                            }
                        }
                    }
                }
            } catch (IOException ex) {
                // An unzip failure is only logged. The code carries on with whatever res holds at
                // that point, which can still be the downloaded archive path.
                ex.printStackTrace();
            }
        }
        info.setLocalPath(res);
        // The isIsError flag on the returned Transition decides between keeping it and using a
        // random one.
        Transition trainsition = TransitionManager.getInstance().fixTransition(context, info);
        if (!trainsition.isIsError()) {
            addTransition(trainsition);
        } else {
            addRandomTransition();
        }
    }

    /**
     * Cache path is the MD5 of the URL plus an extension chosen from the file name, tested in the
     * order glsl, jpg, pag. For example, a name containing jpg gives the hash followed by .jpg,
     * while a.mp4 gives the hash followed by .zip.
     */
    public static String getLocalFilePath(TransitionInfo info) {
        //默认为zip文件，以便解压
        String ext = ".zip";
        if (info.getFile().toLowerCase().contains("glsl".toLowerCase())) {
            ext = ".glsl";
        } else if (info.getFile().toLowerCase().contains("jpg".toLowerCase())) {
            ext = ".jpg";
        }else if (info.getFile().toLowerCase().contains("pag".toLowerCase())) {
            ext = ".pag";
        }
        return (PathUtils.getTransitionDir() + "/" + MD5.getMD5(info.getUrl()) + ext);
    }

    /**
     * Fallback for every failure path: a random transition from TransitionManager fills the slot.
     */
    public final void addRandomTransition() {
        addTransition(TransitionManager.getInstance().getRandom(context));
    }

    /**
     * Ignored while a batch is still open. Otherwise it clears the old results and resolves count
     * slots, some of which may finish later. For example, with count 3, two cached picks and one
     * download, the listener fires when the download's callback adds the third result.
     */
    public void prepareTransitions(int count) {
        if (remainingCount <= 0) {
            remainingCount = count;
            transitionResults.clear();
            for (int i = 0; i < count; ++i) {
                pickRandomTransition();
            }
        }
    }

    /**
     * Math.random() times size, truncated, gives an index from 0 to size minus 1, first for the
     * category and then for the transition inside it.
     */
    public final void pickRandomTransition() {
        if (!sortList.isEmpty() && !transitionsBySort.isEmpty()) {
            int index = (int) (Math.random() * sortList.size());
            ISortApi sortInfo = (ISortApi) sortList.get(index);
            List list = (List) transitionsBySort.get(sortInfo.getId());
            if (null != list && !list.isEmpty()) {
                index = (int) (Math.random() * (list.size()));
                TransitionInfo transInfo = (TransitionInfo) list.get(index);
                // A transition that is neither on disk nor built in needs a download. The download
                // runs only when CoreUtils.checkNetworkInfo returns nonzero; otherwise a random
                // transition is used.
                if (!transInfo.isExistFile(context) && !transInfo.isBuiltIn()) {
                    if (CoreUtils.checkNetworkInfo(context) != 0) {
                        downloadTransition(transInfo);
                    } else {
                        addRandomTransition();
                    }
                } else {
                    Transition trainsition = TransitionManager.getInstance().fixTransition(context, transInfo);
                    if (!trainsition.isIsError()) {
                        addTransition(trainsition);
                    } else {
                        addRandomTransition();
                    }
                }
            } else {
                addRandomTransition();
            }
        } else {
            addRandomTransition();
        }
    }

    /**
     * When the batch fills, the listener receives transitionResults itself, and remainingCount is
     * zeroed to close the batch. The next prepareTransitions clears that same list.
     */
    public final void addTransition(Transition trainsition) {
        transitionResults.add(trainsition);
        if (transitionResults.size() >= remainingCount) {
            listener.onTransitionSelected(transitionResults);
            remainingCount = 0;
        }
    }

}
