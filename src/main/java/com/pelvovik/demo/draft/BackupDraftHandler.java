/*
 * Backs up drafts to a server and restores them. buildTemplateInfo turns a short video into a
 * TemplateInfo, and uploadDraft zips its folder and posts the zip with a cover to /create or
 * /update. The nested tasks delete a backup, list backups, or unzip a downloaded backup into a new
 * local draft. Each server request sends appKey and uuid under baseUrl. Results mostly reach the
 * single listener through notifyResult, notifyProgress and notifyComplete, which post to
 * mainHandler; an integer which tells operations apart: 0 create, 1 update, 2 delete, 3 restore, 4
 * list. Upload progress is shared state in totalBytes, uploadedBytes and lastProgress, which
 * uploadDraft resets before streaming starts.
 */
package com.pelvovik.demo.draft;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.template.bean.TemplateBase;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.helper.AlvaZaHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No constructor sets the public fields, so the creator must assign baseUrl, appKey, uuid,
 * context, mainHandler and listener before any call uses them.
 */
public class BackupDraftHandler {
    public String baseUrl;
    public String appKey;
    public String uuid;
    // share of the reported progress that belongs to the upload itself
    public static float progressWeight = 0.8F;
    public Context context;
    /**
     * Read when a posted callback runs, not when it is posted, so clearing it drops callbacks
     * still waiting in mainHandler.
     */
    public OnUploadListener listener;
    /**
     * Every notify method posts through this handler, so it must be non-null before the first
     * notification.
     */
    public Handler mainHandler;

    /**
     * These counters serve one upload at a time: uploadDraft resets them and addUploadedBytes
     * advances them from the body writers, so two uploads on one handler would share them.
     */
    public long totalBytes;
    public float lastProgress;
    public long uploadedBytes;


    /**
     * Wraps a file as a streaming body, so bytes are counted as OkHttp writes them rather than
     * when the body is built; contentLength lets the multipart body declare its size.
     */
    public final RequestBody createRequestBody(final File file) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) {
                // Each pass reads up to 2048 bytes into buf, and sink.write then moves exactly
                // that many out, so buf is empty before the next read; each chunk is added to the
                // progress count.
                try (Source source = Okio.source(file)) {
                    long length;
                    Buffer buf = new Buffer();
                    while ((length = source.read(buf, 2048)) != -1) {
                        sink.write(buf, length);
                        addUploadedBytes(length);
                    }
                } catch (Exception e) {
                    // Exceptions while reading or writing are printed and not rethrown from
                    // writeTo.
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Up to enqueue this runs on the caller's thread. Each early failure is reported with code 0
     * and which 0 for a new backup (empty ubid) or 1 for an update, and nothing is sent.
     */
    public final void uploadDraft(final TemplateInfo info,
                                  String ubid) {
        final boolean isNew = TextUtils.isEmpty(ubid);

        TemplateBase base = info.getBase();
        String cover = base.getCoverPath(info.getPath());
        if (!FileUtils.isExist(cover)) {
            notifyFailure(isNew ? 0 : 1, "cover does not exist");
            return;
        }

        // fileName is only the multipart part name; the archive itself sits as file.zip inside the
        // template folder.
        String fileName = "file.zip";
        String file = PathUtils.resolvePath(info.getPath(), "file.zip");
        if (TextUtils.isEmpty(file)) {
            notifyFailure(isNew ? 0 : 1, "unknown error");
            return;
        }

        // An existing file.zip is reused as it is. Only when it is absent is the template folder
        // zipped, with the output path and the names .nomedia, file.zip, cover.jpg and video.mp4
        // passed to FileUtils.zip.
        if (!FileUtils.isExist(file)) {
            try {
                FileUtils.zip(info.getPath(), file, ".nomedia",
                        "file.zip", "cover.jpg", "video.mp4");
            } catch (Exception e) {
                notifyFailure(isNew ? 0 : 1, "zip error " + e.getMessage());
                return;
            }
        }

        // Guards the case where zip returns normally but no archive exists at the path.
        if (!FileUtils.isExist(file)) {
            notifyFailure(isNew ? 0 : 1, "file does not exist");
            return;
        }


        // totalBytes must cover both parts before streaming, because both bodies report into the
        // same counter. For example, a 9,000,000-byte zip and a 1,000,000-byte cover give
        // 10,000,000, so the zip alone brings the raw progress to 0.9.
        File zipFile = new File(file);
        File coverFile = new File(cover);
        totalBytes = zipFile.length() + coverFile.length();
        uploadedBytes = 0;
        lastProgress = 0;

        OkHttpClient client;

        // uuid, appkey and ver identify the caller, duration and title come from the template, and
        // the two file parts stream through createRequestBody.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uuid", uuid)
                .addFormDataPart("appkey", appKey)
                .addFormDataPart("ver", "" + AlvaZaHelper.getVersionCode())
                .addFormDataPart("duration", String.valueOf(info.getDuration()))
                .addFormDataPart("title", base.mName)
                .addFormDataPart("file", fileName, createRequestBody(zipFile))
                .addFormDataPart("cover", "cover.jpg", createRequestBody(coverFile));

        // Only an update names the existing backup; on a create, the ubid is read back from the
        // response.
        if (!isNew) {
            builder.addFormDataPart("ubid", ubid);
        }

        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(baseUrl + (isNew ? "/create" : "/update"))
                .post(requestBody)
                .build();

        // Each upload builds its own client with three-hour connect, read and write timeouts,
        // allowing very long transfers.
        client = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.HOURS)
                .readTimeout(3, TimeUnit.HOURS)
                .writeTimeout(3, TimeUnit.HOURS)
                .build();

        final String finalUbid = ubid;
        // enqueue returns at once and the callbacks run on an OkHttp thread; the notify methods
        // move results back to mainHandler.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures report code 0 with the exception message.
                reportError(0, e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // Only HTTP 200 is parsed, as a JSON object with code, msg and data, where code 0
                // means success.
                if (response.code() == 200) {
                    String body = null;
                    try {
                        if (response.body() != null) {
                            body = response.body().string();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (body != null) {
                        try {
                            JSONObject object = new JSONObject(body);

                            // optInt yields 0 when code is missing, so such a body takes the
                            // success branch.
                            int code = object.optInt("code");
                            String msg = object.optString("msg");
                            String data = object.optString("data");
                            if (code == 0) {
                                // An update keeps the ubid it was given. A create reads ubid from
                                // the data string parsed as JSON; if data is empty, the empty ubid
                                // is passed on.
                                String ubid = finalUbid;
                                if (TextUtils.isEmpty(ubid) && !TextUtils.isEmpty(data)) {
                                    JSONObject responseJson = new JSONObject(data);
                                    ubid = responseJson.optString("ubid");
                                }

                                // which is 0 for a create and 1 for an update.
                                notifyComplete(isNew ? 0 : 1, ubid);

                                // The template folder, including file.zip, is deleted only after
                                // success, so a failed upload leaves the zip to be reused by the
                                // next attempt.
                                FileUtils.deleteAll(info.getPath());

                            } else {
                                reportError(code, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            reportError(0, e.getMessage());
                        }
                    } else {
                        reportError(0, "Body null");
                    }

                } else {
                    // Non-200 replies report the HTTP status code and reason phrase, and the
                    // response is closed here; the 200 path reads the body with string().
                    reportError(response.code(), response.message());
                    response.close();
                }
            }


            // Maps every callback error to which 0 or 1 from isNew, just as the early failures do.
            private void reportError(final int code, final String msg) {
                notifyResult(isNew ? 0 : 1, code, msg);
            }
        });
    }

    /**
     * Builds a draft template in a fixed order: one ReplaceMedia per scene, then one per collage
     * overlay, then one for a watermark. Each holds mediaObject.copy(), while its cover keeps the
     * source media path.
     */
    public final TemplateInfo buildTemplateInfo(ShortVideoInfoImp shortVideoInfo) {
        TemplateInfo info = new TemplateInfo(1);

        info.setShortVideo(shortVideoInfo);

        ArrayList<ReplaceMedia> medias = new ArrayList<>();

        //scene
        List<Scene> sceneList = shortVideoInfo.getSceneList();
        int startAll = 0;
        for (int i = 0; i < sceneList.size(); i++) {
            Scene scene = sceneList.get(i);
            // Only the first media of each scene is used, so every scene must hold at least one
            // media.
            MediaObject mediaObject = scene.getAllMedia().get(0);

            ReplaceMedia replaceMedia = new ReplaceMedia(scene.identifier, ReplaceType.TypeScene);
            replaceMedia.setCover(mediaObject.getMediaPath());
            MediaObject moNew = mediaObject.copy();
            replaceMedia.setMediaObject(moNew);

            // The replace duration comes from the media, while the timeline position below uses
            // the scene's timeline duration, so the two values can differ.
            int durationMs = Utils.floatToMillis(mediaObject.getDuration());
            replaceMedia.setDuration(durationMs);

            replaceMedia.setBackgroundMedia(scene.getBackground());
            replaceMedia.setBackgroundColor(scene.getBackgroundColor());
            replaceMedia.setTransitionInfo(scene.getTransition());

            // Scene starts accumulate. If floatToMillis gives 2000 and 3000 for the first two
            // scenes, they start at 0 and 2000 and the third starts at 5000.
            replaceMedia.setTimeLineStart(startAll);
            startAll += Utils.floatToMillis(scene.getTimeLineDuation());

            // Media types other than image and video leave the locking type as ReplaceMedia set
            // it.
            if (mediaObject.getMediaType() == com.alvaza.models.MediaType.MEDIA_IMAGE_TYPE) {
                replaceMedia.setLockingType(LockingType.LockingImage);
            }else if (mediaObject.getMediaType() == com.alvaza.models.MediaType.MEDIA_VIDEO_TYPE){
                replaceMedia.setLockingType(LockingType.LockingVideo);
            }

            medias.add(replaceMedia);
        }

        //overlay
        List<IPip> pipInfoList = shortVideoInfo.getPipList();
        ArrayList<CollageInfo> debrisInfoList = new ArrayList<>();
        // Only CollageInfo entries in the pip list become overlays; other IPip kinds are skipped,
        // and a null or empty list yields none.
        if (pipInfoList != null && pipInfoList.size() > 0) {
            for (IPip pipInfo : pipInfoList) {
                if (pipInfo instanceof CollageInfo) {
                    debrisInfoList.add((CollageInfo) pipInfo);
                }
            }
        }

        if (debrisInfoList.size() > 0) {

            for (int i = 0; i < debrisInfoList.size(); i++) {
                CollageInfo debrisInfo = debrisInfoList.get(i);
                MediaObject mediaObject = debrisInfo.getMediaObject();

                // Overlays carry their collage id as mid and their own start time, not a running
                // sum as scenes do.
                ReplaceMedia replaceMedia = new ReplaceMedia(debrisInfo.identifier, ReplaceType.TypePip);
                replaceMedia.setMid(debrisInfo.getId());
                String mediaPath = mediaObject.getMediaPath();
                replaceMedia.setCover(mediaPath);
                MediaObject moNew = mediaObject.copy();
                replaceMedia.setMediaObject(moNew);

                int durationMs = Utils.floatToMillis(mediaObject.getDuration());
                replaceMedia.setDuration(durationMs);

                replaceMedia.setTimeLineStart(debrisInfo.getStart());

                if (mediaObject.getMediaType() == com.alvaza.models.MediaType.MEDIA_IMAGE_TYPE) {
                    replaceMedia.setLockingType(LockingType.LockingImage);
                }else if (mediaObject.getMediaType() == com.alvaza.models.MediaType.MEDIA_VIDEO_TYPE){
                    replaceMedia.setLockingType(LockingType.LockingVideo);
                }

                medias.add(replaceMedia);
            }

        }

        // logo
        CollageInfo logo = shortVideoInfo.getWatermark();
        if (logo != null) {
            // The watermark spans the whole video duration and is always image-locked, whatever
            // its media type.
            ReplaceMedia replaceMedia = new ReplaceMedia(ReplaceType.TypeWater);
            replaceMedia.setDuration(Utils.floatToMillis(shortVideoInfo.getDuration()));
            MediaObject mediaObject = logo.getMediaObject();
            MediaObject moNew = mediaObject.copy();
            replaceMedia.setMediaObject(moNew);
            replaceMedia.setLockingType(LockingType.LockingImage);
            replaceMedia.setCover(logo.getMediaObject().getMediaPath());
            medias.add(replaceMedia);
        }

        info.setReplaceList(medias);
        info.setDraft(true);
        info.enabledReverse(true);

        TemplateBase base = info.getBase();
        base.mName = shortVideoInfo.getName();
        // The create time is kept in the description field as a decimal string.
        base.mDescription = String.valueOf(shortVideoInfo.getCreateTime());

        // The folder name is the hash of update time followed by name. Rebuilding an unchanged
        // draft reuses the same folder, and a new update time gives a new one; a negative hash
        // keeps its minus sign in the name.
        int hashCode = (shortVideoInfo.getUpdateTime() + shortVideoInfo.getName()).hashCode();
        String path = PathUtils.getDownloadFile(String.valueOf(hashCode));
        PathUtils.ensureDir(new File(path));
        info.setLocalPath(path);
        return info;
    }

    /**
     * Posts to mainHandler so listener calls always run there, even when triggered from OkHttp or
     * pool threads.
     */
    public final void notifyResult(final int which, final int code, final String msg) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onStatusChange(which, code, msg);
            }
        });

    }

    /**
     * Local failures carry code 0, the same code used for network errors and JSON errors.
     */
    public final void notifyFailure(int which, String msg) {
        notifyResult(which, 0, msg);
    }

    /**
     * Values come from BackupDraftTask (0.01, then 1 − weight) and from addUploadedBytes (weighted
     * upload fraction).
     */
    public final void notifyProgress(float progress) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onProgress(progress);
            }
        });
    }

    /**
     * Success goes to the listener's onError method with which and an id: the ubid for create,
     * update and delete, and the new draft id as text for restore.
     */
    public final void notifyComplete(int which, String ubid) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onError(which, ubid);
            }
        });

    }

    /**
     * Called from the body writers on the OkHttp thread; clamping to totalBytes keeps the raw
     * progress at or below 1.
     */
    public final void addUploadedBytes(long bytes) {
        uploadedBytes += bytes;
        if (uploadedBytes > totalBytes) {
            uploadedBytes = totalBytes;
        }
        // With totalBytes 0 the ratio is NaN, the comparison below is false, and nothing is
        // posted.
        float progress = uploadedBytes * 1.0f / totalBytes;
        // report only steps larger than one percent
        if (lastProgress + 0.01 < progress) {
            lastProgress = progress;

            // The upload fills the top weight of the bar. With weight 0.95 and half the bytes
            // sent, 0.95 × 0.5 + 0.05 = 0.525 is posted, and a full upload posts 1.0.
            float weight = progressWeight;
            notifyProgress(weight * progress + (1 - weight));
        }
    }

    /**
     * Backs up one draft in the pool: videoInfo supplies the existing ubid and shortVideoInfo the
     * content, and both plus handler must be set before it runs.
     */
    static class BackupDraftTask extends ThreadPoolUtils.ThreadPoolRunnable {
        public IShortVideoInfo videoInfo;
        public ShortVideoInfoImp shortVideoInfo;
        public String draftPath;
        public BackupDraftHandler handler;

        /**
         * writeInfo's result decides the path: an empty result starts the upload, while a
         * non-empty one skips it and is later reported by onEnd as the failure message.
         */
        public final void buildAndWriteInfo() {
            TemplateInfo info = this.handler.buildTemplateInfo(this.shortVideoInfo);
            this.draftPath = info.writeInfo();

            if (TextUtils.isEmpty(this.draftPath))
                this.handler.uploadDraft(info, this.videoInfo.getUBid());
        }

        /**
         * Posts 0.01, then 0.05, before any work. Setting the static weight to 0.95 changes the
         * mapping for every handler, so upload progress then runs from 0.05 to 1.0.
         */
        @Override
        public void onBackground() {
            this.handler.notifyProgress(0.01F);

            BackupDraftHandler.progressWeight = 0.95F;
            float weight = BackupDraftHandler.progressWeight;
            this.handler.notifyProgress(1.0F - weight);

            buildAndWriteInfo();
        }

        /**
         * Only a write failure is reported here, always with which 0; upload results arrive
         * separately through the OkHttp callbacks.
         */
        @Override
        public void onEnd() {
            super.onEnd();

            if (!TextUtils.isEmpty(this.draftPath))
                this.handler.notifyFailure(0, this.draftPath);
        }
    }

    /**
     * Deletes a server backup by ubid; errorMsg left null after onBackground means success.
     */
    static class DeleteBackupTask extends ThreadPoolUtils.ThreadPoolRunnable {
        public String errorMsg;
        public String ubid;
        public BackupDraftHandler handler;

        @Override
        public void onBackground() {
            // HttpClient.post runs on the pool thread and its reply is parsed as JSON holding code
            // and msg.
            String resp = HttpClient.post(this.handler.baseUrl + "/delete", new NameValuePair[]{new NameValuePair("appkey", this.handler.appKey), new NameValuePair("uuid", this.handler.uuid), new NameValuePair("ubid", this.ubid)});
            try {
                JSONObject object = new JSONObject(resp);
                // getInt throws when code is missing or not numeric, which sets errorMsg to the
                // exception message in the catch.
                int code = object.getInt("code");
                if (code == 0)
                    return;

                // optString gives an empty string for a missing msg, so errorMsg is still non-null
                // and onEnd reports failure.
                this.errorMsg = object.optString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
                this.errorMsg = e.getMessage();
            }
        }

        /**
         * Reports under which 2, success carrying the deleted ubid.
         */
        @Override
        public void onEnd() {
            if (this.errorMsg == null) {
                this.handler.notifyComplete(2, this.ubid);
                return;
            }

            this.handler.notifyFailure(2, this.errorMsg);
        }
    }

    /**
     * Fetches the server's backup list and pairs each entry with a local draft. draftList must be
     * a non-null list set by the creator, since nothing here creates it.
     */
    static class FetchBackupListTask extends ThreadPoolUtils.ThreadPoolRunnable {
        public ArrayList draftList;
        public String errorMsg;
        public BackupDraftHandler handler;

        public final void parseDraftList(String resp){
            try {
                JSONObject object = new JSONObject(resp);

                int code = object.getInt("code");
                if (code != 0) {
                    this.errorMsg = object.optString("msg");
                    return;
                }
                // A missing or non-array data leaves draftList empty, which onEnd reports as a
                // failure with a null message.
                JSONArray array = object.optJSONArray("data");
                if (array != null) {
                    int length = array.length();
                    IShortVideoInfo info;
                    ArrayList drafts = DraftManager.getInstance().getAll();
                    for (int i = 0; i < length; ++i) {
                        JSONObject item = array.optJSONObject(i);
                        if (item != null) {
                            String ubid = item.optString("ubid");

                            String file = item.optString("file");
                            String cover = item.optString("cover");
                            String title = item.optString("title");
                            // optDouble gives NaN for a missing duration, and the cast keeps it
                            // NaN.
                            float duration = (float)item.optDouble("duration");
                            String createTime = item.optString("createtime");

                            long time = DateTimeUtils.parseTime(createTime);
                            boolean downed = true;
                            String localPath = null;
                            if (drafts != null){
                                // prefer a local draft of this backup that is not marked as uploaded
                                for (int j = 0; j < drafts.size(); ++j) {
                                    info = (IShortVideoInfo) drafts.get(j);
                                    // A local draft matches when it has the same ubid and was
                                    // updated no earlier than the server's create time.
                                    if (!ubid.equals(info.getUBid()) || info.getUpdateTime() < time) {
                                        continue;
                                    }
                                    // localPath takes the first match and downed takes each
                                    // match's upload flag, until a match that is not uploaded sets
                                    // both and ends the loop. For example, matches A (uploaded)
                                    // then B (not) give B's path and false, while A alone gives
                                    // A's path and true.
                                    if (localPath==null) {
                                        localPath = info.getBasePath();
                                    }
                                    downed = info.isUpload();
                                    if (!downed) {
                                        localPath = info.getBasePath();
                                        j = drafts.size();
                                    }
                                }
                            }

                            // Without a local match, the folder is named by the hash of the file
                            // value, so the same backup maps to the same folder under the draft
                            // path each time.
                            String fileName = String.valueOf(file.hashCode());
                            if (localPath == null) {
                                localPath = PathUtils.resolvePath(PathUtils.getDraftPath(), fileName);

                            }
                            ShortVideoInfoImp shortVideoInfo = new ShortVideoInfoImp(time, duration);

                            shortVideoInfo.setBackup(localPath, title, ubid, file, cover);
                            // downed stays true when nothing matched, so such entries are marked
                            // as uploaded.
                            shortVideoInfo.setUpload(downed);
                            this.draftList.add(shortVideoInfo);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.errorMsg = e.getMessage();
            }
        }

        @Override
        public void onBackground() {
            // The list request also sends the SDK version code; an empty reply sets errorMsg from
            // the load_http_failed string resource.
            String resp = HttpClient.post(this.handler.baseUrl + "/list", new NameValuePair[]{new NameValuePair("appkey", this.handler.appKey), new NameValuePair("uuid", this.handler.uuid), new NameValuePair("ver", "" + AlvaZaHelper.getVersionCode())});
            if (!TextUtils.isEmpty(resp)) {
                parseDraftList(resp);
                return;
            }
            this.errorMsg = this.handler.context.getString(R.string.load_http_failed);
        }

        /**
         * An empty list is a failure under which 4. A non-empty list goes to onComplete directly
         * on the thread running onEnd, not through mainHandler, even if parsing stopped part way
         * with errorMsg set.
         */
        @Override
        public void onEnd() {
            if (this.draftList.isEmpty()) {
                this.handler.notifyFailure(4, this.errorMsg);
                return;
            }

            if (this.handler.listener != null)
                this.handler.listener.onComplete(this.draftList);
        }
    }

    /**
     * Unpacks a downloaded backup zip into a draft folder and registers it with DraftManager.
     * shortVideoInfo is the list entry and zipPath the downloaded archive.
     */
    static class RestoreBackupTask extends ThreadPoolUtils.ThreadPoolRunnable {
        public String errorMsg;
        public int draftId;
        public IShortVideoInfo shortVideoInfo;
        public String zipPath;
        public BackupDraftHandler handler;

        @Override
        public void onBackground() {
            String fileName, localPath = this.shortVideoInfo.getBasePath();
            // an existing draft folder is not overwritten; extract into a new one
            if (localPath == null || FileUtils.isExist(localPath)) {
                // The nano-time suffix names the fresh folder under the draft path.
                fileName = String.valueOf(Utils.getNanoSuffix());
                localPath = PathUtils.resolvePath(PathUtils.getDraftPath(), fileName);
            }
            String unzipPath;
            try {
                // An IOException is treated like an empty result and reported as err unzip.
                unzipPath = FileUtils.unzip(this.zipPath, localPath);
            } catch (IOException e) {
                unzipPath = null;
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(unzipPath)) {
                // setLocalPath loads the template from the unzipped folder; on false nothing is
                // inserted and the configuration error is reported.
                if (TemplateManager.getInstance().setLocalPath(unzipPath)) {
                    TemplateInfo info = TemplateManager.getInstance().getTemplateInfo();
                    // This local shortVideoInfo is the restored model and shadows the field, which
                    // remains the list entry supplying name, ubid, file and cover.
                    ShortVideoInfoImp shortVideoInfo = info.getShortInfoImp();
                    shortVideoInfo.setBackup(localPath, this.shortVideoInfo.getName(), this.shortVideoInfo.getUBid(), this.shortVideoInfo.getBackupFile(), this.shortVideoInfo.getCover());
                    shortVideoInfo.moveToDraft(this.handler.context);
                    // A restored create time of 0 or less falls back to the list entry's create
                    // time; the update time is always set to now.
                    if (shortVideoInfo.getCreateTime() <= 0L) {
                        shortVideoInfo.setTime(this.shortVideoInfo.getCreateTime(), System.currentTimeMillis());
                    } else {
                        shortVideoInfo.setTime(shortVideoInfo.getCreateTime(), System.currentTimeMillis());
                    }
                    shortVideoInfo.setDraftSize(Utils.getPathSize(shortVideoInfo.getBasePath()));
                    shortVideoInfo.setUIConfiguration(SdkEntry.getSdkService().getUIConfig());
                    shortVideoInfo.setExportConfiguration(SdkEntry.getSdkService().getExportConfig());
                    // insert returns the draft id, which is stored on the model and later sent to
                    // the listener as text.
                    this.draftId = DraftManager.getInstance().insert(shortVideoInfo);
                    shortVideoInfo.setId(this.draftId);
                } else {
                    this.errorMsg = "Configuration file failed";
                }
            } else {
                this.errorMsg = "err unzip";
            }
        }

        /**
         * Reports under which 3, success carrying the new draft id as a decimal string.
         */
        @Override
        public void onEnd() {
            super.onEnd();
            if (this.errorMsg == null) {
                this.handler.notifyComplete(3, draftId + "");
                return;
            }
            this.handler.notifyFailure(3, this.errorMsg);
        }
    }
}
