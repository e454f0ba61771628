/*
 * Sends an image to Baidu AI REST endpoints for style transfer, portrait segmentation or body
 * detection, and returns a MediaObject for the result. setCredentials stores the API keys, and
 * processImageWithAi calls refreshAccessToken to obtain or reuse an OAuth client-credentials token
 * before calling processImage. processImage builds the upload, picks the endpoint from imageType
 * and parses the JSON reply. For body detection it uses cropToFace to set a clip rectangle around
 * the first person's head. For the other types it saves the returned base64 image as a temporary
 * PNG. The keys, the token and its expiry are static fields shared by every call.
 */
package com.dalrivio.lite.ae;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Base64;

import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.net.HttpClient;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.publik.utils.BitmapUtils;
import com.dalrivio.publik.utils.PathUtils;
import com.dalrivio.publik.utils.RUtils;
import com.dalrivio.publik.utils.UriUtils;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能ai
 */
public class AIUtil {

    /**
     * Expiry as epoch milliseconds; the starting value 0 makes the first refreshAccessToken call
     * fetch a token.
     */
    public static long tokenExpireTime = 0;
    public static String TAG = "AIUtil";

    /**
     * A body part counts as visible only when its score is above 0.2; a missing score reads as
     * NaN, which fails the test.
     */
    public static boolean isPartVisible(Canvas c, JSONObject o, Paint p) {
        double score = o.optDouble("score");
        return score > 0.2;
    }

    /**
     * True only when both the API key and the secret are non-empty.
     */
    public static boolean hasCredentials() {
        return !TextUtils.isEmpty(apiKey) && !TextUtils.isEmpty(secretKey);
    }
    /**
     * Returns null when no token could be obtained; otherwise it returns whatever processImage
     * returns.
     */
    public static MediaObject processImageWithAi(Context ctx, MediaObject media, float scale, String imageType) {
        refreshAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            return processImage(ctx, media, scale, imageType);
        } else {
            return null;
        }
    }
    public static MediaObject cropToFace(MediaObject media, float scale, JSONArray personArray) {
        // At most the first person is examined, and the break at the end of the loop also stops
        // after one pass.
        int faceNum = Math.min(personArray.length(), 1);
        Rect r = new Rect();
        for (int i = 0; i < faceNum; ++i) {
            try {
                JSONObject personObject = personArray.getJSONObject(i);

                JSONObject locationObject = personObject.optJSONObject("location");
                // The person's location score must exceed 0.03; a missing location or score makes
                // the detection invalid.
                boolean valid = locationObject != null && locationObject.optDouble("score") > 0.03;

                JSONObject faceObject = personObject.optJSONObject("body_parts");

                if(faceObject != null && valid) { // 基本元素不为空判断
                    int count = 0;
                    if (isPartVisible(null, faceObject.optJSONObject("top_head"), null)) count++;
                    if (isPartVisible(null, faceObject.optJSONObject("neck"), null)) count++;
                    if (isPartVisible(null, faceObject.optJSONObject("right_ear"), null)) count++;
                    if (isPartVisible(null, faceObject.optJSONObject("left_ear"), null)) count++;
                    // At least three of the four parts must pass the 0.2 score. The box runs from
                    // the right ear's x to the left ear's x and from the top of the head's y to
                    // the neck's y.
                    if (count >= 3) {
                        int left = faceObject.optJSONObject("right_ear").optInt("x");
                        int top = faceObject.optJSONObject("top_head").optInt("y");
                        int right = faceObject.optJSONObject("left_ear").optInt("x");
                        int bottom = faceObject.optJSONObject("neck").optInt("y");
                        r.set(left, top, right, bottom);

                        // 裁剪缩放
                        float rt = (float) r.width() / (float) (r.height() + 0L);
                        r.toString();

                        // The box is grown to match the target ratio. For example, a 200x100 box
                        // with scale 1 gives rt 2, so newHeight is 200 and inset(0, -50) expands
                        // it to 200x200. A negative inset widens or heightens the box and never
                        // trims it.
                        if (rt > scale) {
                            float newHeight = r.width() / scale;
                            r.inset(0, (int) ((r.height() - newHeight) / 2));
                        } else if (rt < scale) {
                            float newWidth = (float) r.height() * scale;
                            r.inset((int) ((r.width() - newWidth) / 2), 0);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Ends the loop after the first person whatever happened above.
            break;
        }

        try {
            MediaObject newIm = new MediaObject(media.getMediaPath());
            // With no usable detection, r stays empty and the source clip is copied. When a box is
            // found it is also written back onto the source media.
            if (!r.isEmpty()) {
                newIm.setClipRectF(new RectF(r));
                media.setClipRectF(new RectF(r));
            } else {
                newIm.setClipRectF(media.getClipRectF());
            }
            newIm.setAngle(media.getAngle());
            return newIm;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static MediaObject processImage(Context ctx, MediaObject media, float scale, String imageType) {
        try {
            String path = media.getMediaPath();
            if (RUtils.isContentOrFilePath(path)) {
                path = UriUtils.getFilePath(ctx, path);
            }
            Bitmap b;
            byte[] bdata = null;

            // Body detection uploads the raw, uncropped file, so the returned coordinates are in
            // the original image's pixel space, the same space as the clip set in cropToFace.
            if ("Face".equals(imageType)) {
                bdata = FileUtil.readFileBytes(path);
            } else {
                b = BitmapFactory.decodeFile(path);
                Bitmap o = null;
                if (b != null) {
                    // 裁剪图片
                    Rect r = media.getClipRect();
                    Rect newRect = new Rect();
                    // With no clip set, a rectangle is derived from scale and the bitmap size by
                    // MiscUtils.fixClipRect.
                    if (r.isEmpty()) {
                        MiscUtils.fixClipRect(scale, b.getWidth(), b.getHeight(), newRect);
                    } else {
                        newRect = new Rect(r);
                    }
                    o = Bitmap.createBitmap(b, newRect.left, newRect.top, newRect.width(), newRect.height());
                    // Bitmap.createBitmap can return the same instance when the rectangle covers
                    // the whole bitmap, so the source is recycled only when a new bitmap was made.
                    if (o != null && o != b) {
                        b.recycle();
                        b = o;
                    }
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                    // Paths ending in png are re-encoded as PNG; all others become quality-100
                    // JPEG.
                    if (path.toLowerCase().endsWith("png")) {
                        format = Bitmap.CompressFormat.PNG;
                    }
                    b.compress(format, 100, bos);
                    bdata = bos.toByteArray();
                    bos.close();
                    b.recycle();
                }
            }
            // If the bitmap could not be decoded, the raw file bytes are sent instead.
            if (bdata == null) {
                bdata = FileUtil.readFileBytes(path);
            }

            String base64 = Base64Util.encode(bdata);
            // The base64 text is URL-encoded because it travels as a form field in the POST body.
            String param = "image=" + URLEncoder.encode(base64, "UTF-8");

            String result = null;
            // imageType chooses the endpoint and its option. An unrecognised type leaves result
            // null, and the original media is returned unchanged.
            if("Comic".equals(imageType)) { // 漫画
                result = HttpUtil.post("https://aip.baidubce.com/rest/2.0/image-process/v1/selfie_anime", accessToken, param);
            } else if("Sketch".equals(imageType)) { // 素描
                String pa = param + "&option=pencil";
                result = HttpUtil.post("https://aip.baidubce.com/rest/2.0/image-process/v1/style_trans", accessToken, pa);
            } else if("Cartoon".equals(imageType)) { // 卡通画
                String pa = param +"&option=cartoon";
                result = HttpUtil.post("https://aip.baidubce.com/rest/2.0/image-process/v1/style_trans", accessToken, pa);
            } else if("Color_pencil".equals(imageType)) { // 彩色铅笔画
                String pa = param +"&option=color_pencil";
                result = HttpUtil.post("https://aip.baidubce.com/rest/2.0/image-process/v1/style_trans", accessToken, pa);
            } else if("Warm".equals(imageType)) {
                String pa = param +"&option=warm";
                result = HttpUtil.post("https://aip.baidubce.com/rest/2.0/image-process/v1/style_trans", accessToken, pa);
            } else if("Wave".equals(imageType)) {
                String pa = param + "&option=wave";
                result = HttpUtil.post("https://aip.baidubce.com/rest/2.0/image-process/v1/style_trans", accessToken, pa);
            } else if("Lavender".equals(imageType)) { // 薰衣草画
                String pa = param + "&option=lavender";
                result = HttpUtil.post("https://aip.baidubce.com/rest/2.0/image-process/v1/style_trans", accessToken, pa);
            } else if("Mononoke".equals(imageType)) {
                String pa = param + "&option=mononoke";
                result = HttpUtil.post("https://aip.baidubce.com/rest/2.0/image-process/v1/style_trans", accessToken, pa);
            }else if("Scream".equals(imageType)) { // 呐喊画
                String pa = param + "&option=scream";
                result = HttpUtil.post("https://aip.baidubce.com/rest/2.0/image-process/v1/style_trans", accessToken, pa);
            } else if("Gothic".equals(imageType)) { // 哥特风格
                String pa = param + "&option=gothic";
                result = HttpUtil.post("https://aip.baidubce.com/rest/2.0/image-process/v1/style_trans", accessToken, pa);
            } else if("Segment".equals(imageType)) { // 人像分割
                String pa = param + "&type=foreground";
                result = HttpUtil.post("https://aip.baidubce.com/rest/2.0/image-classify/v1/body_seg", accessToken, pa);
            } else if("Face".equals(imageType)) { // 人体检测
                result = HttpUtil.post("https://aip.baidubce.com/rest/2.0/image-classify/v1/body_analysis", accessToken, param);
            }

            LogUtil.i(TAG, "onProcess: " + imageType + " result:" + result);
            if (!TextUtils.isEmpty(result)) {
                JSONObject resultJsonObject = new JSONObject(result);
                String img = null;

                // Body detection never saves a new image; with person_num above 0 it returns
                // cropToFace's result, otherwise the original media.
                if("Face".equals(imageType)) {
                    int personNum = resultJsonObject.optInt("person_num");
                    if (personNum > 0) {
                        media = cropToFace(media, scale, resultJsonObject.optJSONArray("person_info"));
                    }
                    return media;
                } else if("Segment".equals(imageType)) {
                    img = resultJsonObject.optString("foreground");
                } else {
                    img = resultJsonObject.optString("image");
                }

                if (!TextUtils.isEmpty(img)) {
                    bdata = Base64.decode(img, Base64.DEFAULT);
                    // The name is built from the source path's hash and the type, so repeating the
                    // same source and type writes over the same temp file.
                    String outPath = PathUtils.getTempFileNameForSdcard("temp_" + path.hashCode() + "_" + imageType, "png");
                    BitmapUtils.saveBytes(bdata, outPath);


                    MediaObject newIm = new MediaObject(outPath);
                    Rect r = new Rect();
                    // The clip is recomputed from the saved image's own size. The angle and any
                    // filters are copied from the source media.
                    MiscUtils.fixClipRect(scale, newIm.getWidth(), newIm.getHeight(), r);
                    newIm.setClipRect(r);
                    newIm.setAngle(media.getAngle());
                    List<VisualFilterConfig> filterList = media.getFilterList();
                    if (filterList != null && filterList.size() > 0) {
                        newIm.changeFilterList(filterList);
                    }
                    return newIm;
                }
            }
            return media;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return media;
    }

    /**
     * Cached token reused by every request until tokenExpireTime passes.
     */
    public static String accessToken;

    public static void refreshAccessToken() {
        long current = System.currentTimeMillis();
        // A new token is fetched only when the old one has expired or none has been stored.
        if (current > tokenExpireTime || TextUtils.isEmpty(accessToken)) {
            String url = "https://aip.baidubce.com/oauth/2.0/token";
            NameValuePair[] params = new NameValuePair[3];
            params[0] = new NameValuePair("grant_type", "client_credentials");
            params[1] = new NameValuePair("client_id", apiKey);
            params[2] = new NameValuePair("client_secret", secretKey);

            // If the request or parsing fails, the previous token and expiry stay as they were.
            String result = HttpClient.get(url, params);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    String token = resultObject.optString("access_token");
                    if (!TextUtils.isEmpty(token)) {
                        accessToken = token;
                        int expire = resultObject.optInt("expires_in");
                        // expires_in is in seconds. For example, 3600 sets the expiry 3,600,000 ms
                        // from now. A missing value reads as 0, so the next call fetches a new
                        // token.
                        tokenExpireTime = System.currentTimeMillis() + expire * 1000L;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String apiKey;
    public static String secretKey;

    /**
     * Token requests send these values as client_id and client_secret, so set them before
     * processImageWithAi.
     */
    public static void setCredentials(String appKey, String appSecret) {
        apiKey = appKey;
        secretKey = appSecret;
    }
}
