package com.pelvovik.demo.draft;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.template.bean.TemplateBase;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.FileUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads, lists, deletes and restores draft backups. Every callback is posted through
 * mainHandler. The "which" codes callers pass are 0 create, 1 update, 2 delete, 3 restore and 4
 * list.
 */
public class BackupDraftHandler {
    public String baseUrl;
    public String appKey;
    public String uuid;
    // share of the reported progress that belongs to the upload itself
    public static float progressWeight = 0.8F;
    public Context context;
    public OnUploadListener listener;
    public Handler mainHandler;

    public long totalBytes;
    public float lastProgress;
    public long uploadedBytes;


    /**
     * Streams the file in reads of up to 2048 bytes and counts each chunk toward progress. A read
     * error is only printed, and contentLength still reports the full file length.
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
                try (Source source = Okio.source(file)) {
                    long length;
                    Buffer buf = new Buffer();
                    // read returns -1 at end of file, which ends the loop.
                    while ((length = source.read(buf, 2048)) != -1) {
                        sink.write(buf, length);
                        addUploadedBytes(length);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * An empty or null ubid means create: which is 0 and the request goes to "/create". Otherwise
     * it is an update: which is 1, the request goes to "/update" and ubid is sent as a form field.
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

        String fileName = "file.zip";
        String file = PathUtils.resolvePath(info.getPath(), "file.zip");
        if (TextUtils.isEmpty(file)) {
            notifyFailure(isNew ? 0 : 1, "unknown error");
            return;
        }

        if (!FileUtils.isExist(file)) {
            try {
                // The excluded names keep the archive from containing itself and leave out the
                // cover and video.mp4.
                FileUtils.zip(info.getPath(), file, ".nomedia",
                        "file.zip", "cover.jpg", "video.mp4");
            } catch (Exception e) {
                notifyFailure(isNew ? 0 : 1, "zip error " + e.getMessage());
                return;
            }
        }

        if (!FileUtils.isExist(file)) {
            notifyFailure(isNew ? 0 : 1, "file does not exist");
            return;
        }


        File zipFile = new File(file);
        File coverFile = new File(cover);
        // Progress covers both parts together. For example, an 8 MB zip plus a 2 MB cover gives a
        // total of 10 MB.
        totalBytes = zipFile.length() + coverFile.length();
        uploadedBytes = 0;
        lastProgress = 0;

        OkHttpClient client;

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uuid", uuid)
                .addFormDataPart("appkey", appKey)
                .addFormDataPart("ver", "" + AlvaZaHelper.getVersionCode())
                .addFormDataPart("duration", String.valueOf(info.getDuration()))
                .addFormDataPart("title", base.mName)
                .addFormDataPart("file", fileName, createRequestBody(zipFile))
                .addFormDataPart("cover", "cover.jpg", createRequestBody(coverFile));

        if (!isNew) {
            builder.addFormDataPart("ubid", ubid);
        }

        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(baseUrl + (isNew ? "/create" : "/update"))
                .post(requestBody)
                .build();

        client = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.HOURS)
                .readTimeout(3, TimeUnit.HOURS)
                .writeTimeout(3, TimeUnit.HOURS)
                .build();

        final String finalUbid = ubid;
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                reportError(0, e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // Only HTTP 200 is parsed; any other status reports the HTTP code and message.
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

                            int code = object.optInt("code");
                            String msg = object.optString("msg");
                            String data = object.optString("data");
                            // Code 0 in the JSON body means success. For a create, the new ubid is
                            // read from the data object.
                            if (code == 0) {
                                String ubid = finalUbid;
                                if (TextUtils.isEmpty(ubid) && !TextUtils.isEmpty(data)) {
                                    JSONObject object2 = new JSONObject(data);
                                    ubid = object2.optString("ubid");
                                }

                                // which is 0 for a create and 1 for an update.
                                notifyComplete(isNew ? 0 : 1, ubid);

                                // The local working folder is deleted only after a successful
                                // response.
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
                    reportError(response.code(), response.message());
                    response.close();
                }
            }


            private void reportError(final int code, final String msg) {
                notifyResult(isNew ? 0 : 1, code, msg);
            }
        });
    }

    /**
     * Builds a draft TemplateInfo with one ReplaceMedia per scene, then per CollageInfo pip, then
     * for the watermark, in that order.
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
            // Each scene must hold at least one media; only the first is used.
            MediaObject mediaObject = scene.getAllMedia().get(0);

            ReplaceMedia replaceMedia = new ReplaceMedia(scene.identifier, ReplaceType.TypeScene);
            replaceMedia.setCover(mediaObject.getMediaPath());
            MediaObject moNew = mediaObject.copy();
            replaceMedia.setMediaObject(moNew);

            int durationMs = Utils.floatToMillis(mediaObject.getDuration());
            replaceMedia.setDuration(durationMs);

            replaceMedia.setBackgroundMedia(scene.getBackground());
            replaceMedia.setBackgroundColor(scene.getBackgroundColor());
            replaceMedia.setTransitionInfo(scene.getTransition());

            // Scenes are placed back to back. Timeline durations of 2500 and 3000 give starts of
            // 0, 2500 and then 5500.
            replaceMedia.setTimeLineStart(startAll);
            startAll += Utils.floatToMillis(scene.getTimeLineDuation());

            // Media of any other type gets no locking type.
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

                ReplaceMedia replaceMedia = new ReplaceMedia(debrisInfo.identifier, ReplaceType.TypePip);
                replaceMedia.setMid(debrisInfo.getId());
                String mediaPath = mediaObject.getMediaPath();
                replaceMedia.setCover(mediaPath);
                MediaObject moNew = mediaObject.copy();
                replaceMedia.setMediaObject(moNew);

                int durationMs = Utils.floatToMillis(mediaObject.getDuration());
                replaceMedia.setDuration(durationMs);

                // A pip keeps its own start instead of the running scene total.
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
            ReplaceMedia replaceMedia = new ReplaceMedia(ReplaceType.TypeWater);
            // The watermark spans the whole video duration.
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
        base.mDescription = String.valueOf(shortVideoInfo.getCreateTime());

        // The folder name comes from a hash of update time plus name, so the same draft at the
        // same update time maps to the same folder.
        int hashCode = (shortVideoInfo.getUpdateTime() + shortVideoInfo.getName()).hashCode();
        String path = PathUtils.getDownloadFile(String.valueOf(hashCode));
        PathUtils.ensureDir(new File(path));
        info.setLocalPath(path);
        return info;
    }

    /**
     * The listener is checked when the post runs, so clearing it drops callbacks that are still
     * pending.
     */
    public final void notifyResult(final int which, final int code, final String msg) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onStatusChange(which, code, msg);
            }
        });

    }

    public final void notifyFailure(int which, String msg) {
        // Failures always carry code 0.
        notifyResult(which, 0, msg);
    }

    public final void notifyProgress(float progress) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onProgress(progress);
            }
        });
    }

    public final void notifyComplete(int which, String ubid) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onError(which, ubid);
            }
        });

    }

    /**
     * Clamps the byte count to totalBytes, then maps progress into the range [1 - weight, 1]. With
     * a weight of 0.95 and half the bytes sent, it reports 0.05 + 0.475 = 0.525.
     */
    public final void addUploadedBytes(long bytes) {
        uploadedBytes += bytes;
        if (uploadedBytes > totalBytes) {
            uploadedBytes = totalBytes;
        }
        float progress = uploadedBytes * 1.0f / totalBytes;
        // report only steps larger than one percent
        if (lastProgress + 0.01 < progress) {
            lastProgress = progress;

            float weight = progressWeight;
            notifyProgress(weight * progress + (1 - weight));
        }
    }
}
