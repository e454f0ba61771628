/*
 * One scene of a template's main track: its media list and the transition after it, plus an
 * identifier and group id that tie it to its replaceable slot. readJson and toJson move it to and
 * from JSON. getScene builds the engine Scene, and moveFile copies the scene's files, stopping at
 * the first failure. getReplace builds a ReplaceMedia slot from the first media and caches it.
 * setMedia rebuilds the scene from a user's replacement, and updatePath feeds new files to the
 * media and drops the cached slot. setContent, upgrade and enabledReverse pass their argument on
 * to every media.
 */
package com.pelvovik.model.template.bean;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.model.VideoOb;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/*
场景: 主轨道上的一段, 媒体列表和它后面的转场
 */
public class TemplateScenes {
    private static final String KEY_IDENTIFIER = "identifier";
    /**
     * Ties the scene to its ReplaceMedia; setMedia assigns "scene_" plus a suffix when the
     * replacement has no identifier.
     */
    public String identifier;
    private static final String KEY_GROUP = "groupId";
    public int groupId;
    private static final String KEY_MEDIAS = "medias";
    private final ArrayList<TemplateMedia> mMediaList = new ArrayList<>();
    private static final String KEY_TRANSITION = "transition";
    /**
     * Null when the replacement has no transition, or when the JSON transition fails to read.
     */
    private TemplateTransition mTransition;
    private static final String KEY_DEFAULT = "isDefault";
    private boolean mIsDefault;

    /**
     * Cache for getReplace, cleared only by updatePath.
     */
    private ReplaceMedia mReplaceMedia;

    public ArrayList<TemplateMedia> getMediaList() {
        return mMediaList;
    }

    public void setDefault(boolean isDefault) {
        mIsDefault = isDefault;
    }

    /**
     * Built once and cached, from the first media of the scene. Null for a scene without media.
     */
    public ReplaceMedia getReplace(int position, String baseUrl) {
        // For an empty scene nothing is cached, so later calls check again.
        if (mMediaList.isEmpty())
            return null;
        if (mReplaceMedia == null) {
            TemplateMedia media = mMediaList.get(0);
            MediaObject object = media.getData(baseUrl);
            // If the first media cannot be built, nothing is cached and null is returned.
            if (object == null)
                return null;
            mReplaceMedia = new ReplaceMedia(identifier, ReplaceType.TypeScene);
            mReplaceMedia.setLockingType(media.replaceType);
            // The duration comes from the first media's trim range; e.g. trimTimeStart 1.5 and
            // trimTimeEnd 4 pass 2.5 to floatToMillis.
            mReplaceMedia.setDuration(Utils.floatToMillis(media.trimTimeEnd - media.trimTimeStart));
            // position and baseUrl count only on the first build; later calls return the cached
            // slot even when the arguments differ.
            mReplaceMedia.setPosition(position);
            mReplaceMedia.setGroup(groupId);
            mReplaceMedia.setCover(object.getMediaPath());
            Object obj = object.getTag();
            if (obj instanceof VideoOb) {
                mReplaceMedia.setSegment(((VideoOb) obj).getSegment());
            }
            // Only Locking media also put their built clip into the slot.
            if (media.replaceType == LockingType.Locking) {
                mReplaceMedia.setLocking(true);
                mReplaceMedia.setMediaObject(object);
            }
        }
        return mReplaceMedia;
    }

    /**
     * The scene of the engine: every media that can be built, then the transition. Null when no
     * media can be built.
     */
    public Scene getScene(String root, int width, int height) {
        Scene scene = VirtualVideo.createScene();
        for (TemplateMedia media : mMediaList) {
            MediaObject object = media.getData(root);
            if (object != null) {
                scene.addMedia(object);
            }
        }
        // A scene whose media all fail to build is dropped.
        if (scene.getAllMedia().isEmpty())
            return null;
        // The transition is attached only when it builds; otherwise the scene has none.
        if (mTransition != null) {
            Transition transition = mTransition.getData(root);
            if (transition != null) {
                scene.setTransition(transition);
            }
        }
        return scene;
    }

    /**
     * Stops at the first file that cannot be moved and returns its failure.
     */
    public ResultInfo moveFile(String oFolder, String tFolder, String newBaseUrl) {
        // Media are moved before the transition, and the first failure ends the move with the
        // earlier files already copied.
        for (TemplateMedia media : mMediaList) {
            ResultInfo info = media.moveFile(oFolder, tFolder, newBaseUrl);
            if (info.isFail())
                return info;
        }
        if (mTransition != null) {
            ResultInfo info = mTransition.moveFile(oFolder, tFolder, newBaseUrl);
            if (info.isFail())
                return info;
        }
        return new ResultInfo();
    }

    public boolean readJson(JSONObject object) {
        if (object == null) {
            return false;
        }
        identifier = object.optString(KEY_IDENTIFIER);
        groupId = object.optInt(KEY_GROUP);
        mIsDefault = object.optBoolean(KEY_DEFAULT);
        // Cleared so that reading twice does not double the media.
        mMediaList.clear();
        JSONArray medias = object.optJSONArray(KEY_MEDIAS);
        if (medias != null) {
            for (int i = 0; i < medias.length(); i++) {
                TemplateMedia media = new TemplateMedia();
                if (media.readJson(medias.optJSONObject(i))) {
                    mMediaList.add(media);
                }
            }
        }
        JSONObject transition = object.optJSONObject(KEY_TRANSITION);
        if (transition != null) {
            // A transition that fails to read leaves none; when the key is absent, any earlier
            // transition is kept.
            mTransition = new TemplateTransition();
            if (!mTransition.readJson(transition)) {
                mTransition = null;
            }
        }
        return true;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_IDENTIFIER, identifier);
            object.put(KEY_GROUP, groupId);
            object.put(KEY_DEFAULT, mIsDefault);
            JSONArray medias = new JSONArray();
            for (TemplateMedia media : mMediaList) {
                medias.put(media.toJson());
            }
            object.put(KEY_MEDIAS, medias);
            // The transition key is left out when there is no transition.
            if (mTransition != null)
                object.put(KEY_TRANSITION, mTransition.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public void setContent(Context context) {
        for (TemplateMedia media : mMediaList) {
            media.setContext(context);
        }
    }

    public void setMedia(ReplaceMedia replaceMedia, TemplateWordExt mask) {
        if (replaceMedia == null)
            return;
        // A replacement without an identifier gets a new one written back to it, so both sides
        // share the same identifier.
        if (replaceMedia.getIdentifier() == null) {
            identifier = "scene_" + Utils.getNanoSuffix();
            replaceMedia.setIdentifier(identifier);
        } else {
            identifier = replaceMedia.getIdentifier();
        }
        groupId = replaceMedia.getGroup();

        MediaObject object = replaceMedia.getMediaObject();
        TemplateMedia media = new TemplateMedia();
        media.setAddTextOriginalImageUrl(replaceMedia.getAddTextOriginalImageUrl());
        media.setAddTextList(replaceMedia.getAddTextList());
        media.setAddTextCrop(replaceMedia.getAddTextCrop());
        media.setAddTextReplaceType(replaceMedia.isAddTextReplaceType());
        media.setReplace(replaceMedia);
        media.setTimeLine(object.getTimelineFrom(), object.getDuration());
        media.setMaskText(mask);
        // The scene is reduced to this single media, whatever it held before.
        mMediaList.clear();
        mMediaList.add(media);

        // Reset first, so a replacement without a transition, or one whose setData fails, leaves
        // none.
        mTransition = null;
        Transition transition = replaceMedia.getTransitionInfo();
        if (transition != null) {
            TemplateTransition templateTransition = new TemplateTransition();
            if (templateTransition.setData(transition)) {
                mTransition = templateTransition;
            }
        }
    }

    /**
     * Only a scene with this identifier takes the path, given to its media in order. False
     * when the identifier differs or no media took a path.
     */
    public boolean updatePath(String identifier, ArrayList<String> paths) {
        if (TextUtils.isEmpty(identifier) || !identifier.equals(this.identifier) || paths == null)
            return false;
        boolean updated = false;
        // Paths pair with media by index; extra paths or extra media are ignored, and an empty
        // path skips its media, e.g. three media and paths ["a", ""] update only the first.
        for (int i = 0; i < mMediaList.size() && i < paths.size(); i++) {
            if (!TextUtils.isEmpty(paths.get(i)) && mMediaList.get(i).updatePath(paths.get(i))) {
                updated = true;
            }
        }
        // The cached slot is dropped so that getReplace rebuilds it from the new file.
        if (updated)
            mReplaceMedia = null;
        return updated;
    }

    public void upgrade(int version) {
        for (TemplateMedia media : mMediaList) {
            media.upgrade(version);
        }
    }

    public void enabledReverse(boolean enabled) {
        for (TemplateMedia media : mMediaList) {
            media.enabledReverse(enabled);
        }
    }
}
