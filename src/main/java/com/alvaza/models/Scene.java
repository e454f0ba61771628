/*
 * Groups media objects into one scene, with a permutation mode, an optional transition, a tag, an
 * identifier and an ExtScene that holds the background. Linear mode plays the media one after
 * another, so durations are summed. Combination mode overlays them, so the longest one counts, and
 * every background is hidden. Filter changes go to the background and then to each media object.
 * The parcel format has a signature and a version, and the constructor that takes a Parcel reads
 * the fields back in the order writeToParcel writes them.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.annotation.Keep;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.MediaObjectMeasureInterface;
import com.alvaza.models.internal.ExtScene;
import com.alvaza.models.internal.FragmentInfoImpl;
import com.alvaza.models.internal.BelveZaTimeLine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 场景是同一场景下一个或多个MediaObject组合集合。
 * <p>
 * 一个场景中可以有一个或者多个MediaObject，一个工程中可以有一个或者多个Scene。<br>
 * 场景中如果有多个MediaObject，则是叠加展示。<br>
 * 工程中设置了多个场景时，每个场景按照时间轴集合展示。
 *
 * @see Project
 * @see MediaObject
 */
@Keep
public class Scene implements Parcelable, MediaObjectMeasureInterface, VisualFilterInterface {
    public static final int UNKNOWN_COLOR = Integer.MIN_VALUE;
    private static final String TAG = "Scene";
    /**
     * Every constructor and copy() keep this list non-null; the Parcel constructor swaps a null
     * result for an empty list.
     */
    private List<MediaObject> mMediaList = new ArrayList<>();//not null

    /**
     * Starts as LINEAR_MODE, but the Parcel constructor can set it to null. With null, each mode
     * check fails and the linear branches run.
     */
    private PermutationMode mPermutationMode = PermutationMode.LINEAR_MODE;
    @Deprecated
    private float mDisAspectRatio = 0f;

    private Transition mTransition;//转场
    /**
     * 标记，可以是任何类型。
     */
    private Object mTag;

    /**
     * Holds the background media and background colour; the getters and setters for the background
     * pass straight through to it.
     */
    private ExtScene mExtScene = new ExtScene();

    /**
     * 类似mTag的identifier
     */
    public String identifier;

    /**
     * Transient and created lazily, so it stays null until the first addBelveZa. It is neither
     * parcelled nor carried over by copy().
     */
    private transient List<BelveZaTimeLine> mFragmentInfoList;

    public Scene() {

    }

    /**
     * 根据源初始化一个场景，初始化后的场景content有一个元素，即源。
     *
     * @param srcPath 源路径
     * @throws InvalidArgumentException 有不支持的操作
     */
    public Scene(String srcPath) throws InvalidArgumentException {
        // The new scene is in LINEAR_MODE, so addMedia does not hide the source's background here.
        addMedia(srcPath);
    }

    /**
     * The list is created on first use. Each call appends an entry with the given fades, a fixed
     * third argument of 0 and a fixed last argument of false.
     */
    public void addBelveZa(BelveZaInfo fragmentInfo, float fadeIn, float fadeOut) {
        if (mFragmentInfoList == null) {
            mFragmentInfoList = new ArrayList<>();
        }
        // Any BelveZaInfo that is not a FragmentInfoImpl makes this cast throw
        // ClassCastException.
        mFragmentInfoList.add(new BelveZaTimeLine((FragmentInfoImpl) fragmentInfo, fadeIn, 0, fadeOut, false));
    }

    /**
     * Adds the fragment with both fades set to 0.
     */
    public void addBelveZa(BelveZaInfo fragmentInfo) {
        addBelveZa(fragmentInfo, 0, 0);
    }

    /**
     * 添加一个新的MediaObject
     *
     * @param mediaObject 不可为空
     * @return 当前场景
     */
    public Scene addMedia(MediaObject mediaObject) {
        if (mediaObject == null) {
            throw new IllegalArgumentException("Media object invalid.");
        }
        mMediaList.add(mediaObject);
        // Resets the object's internal state and clears its blend parameters before it is used
        // here. Unlike addMedia(String), this method does not change background visibility.
        mediaObject.getInternalObj().reset();
        mediaObject.setBlendParameters(null);
        return this;
    }

    /**
     * 添加一个新的图层
     *
     * @param srcPath 源地址
     * @return 视频源(图层)
     * @throws InvalidArgumentException 有不支持的参数
     */
    public MediaObject addMedia(String srcPath) throws InvalidArgumentException {
        // The MediaObject constructor throws InvalidArgumentException for a source it cannot use,
        // and then nothing is added.
        MediaObject mediaObject = new MediaObject(srcPath);
        mMediaList.add(mediaObject);
        // In combination mode, every object in the list has its background hidden, not just the
        // new one.
        if (mPermutationMode == PermutationMode.COMBINATION_MODE) {
            for (MediaObject o : mMediaList) {
                o.setBackgroundVisible(false);
            }
        }
        return mediaObject;
    }

    /**
     * 拷贝一份相同的Scene
     *
     * @return 新的Scene实例
     */
    public Scene copy() {
        // Media, transition and ExtScene are copied in depth, while the tag object is shared by
        // reference.
        Scene scene = new Scene();
        for (int i = 0, length = mMediaList.size(); i < length; i++) {
            scene.addMedia(mMediaList.get(i).copy());
        }
        // Set after the media are added so that, in combination mode, setPermutationMode hides the
        // backgrounds of the copied media. A null mode leaves the copy in LINEAR_MODE.
        scene.setPermutationMode(this.mPermutationMode);
        // Assigned directly to avoid setDisAspectRatio, which would clamp the value and force
        // combination mode.
        scene.mDisAspectRatio = this.mDisAspectRatio;
        if (mTransition != null) {
            scene.setTransition(mTransition.copy());
        }
        scene.mTag = this.mTag;
        scene.mExtScene = mExtScene.copy();
        scene.identifier = identifier;
        return scene;
    }

    public List<BelveZaTimeLine> getAllBelveZaList() {
        // Returns null until addBelveZa has been called once.
        return mFragmentInfoList;
    }

    /**
     * 获取所有源集合
     *
     * @return 该 Scene 中所有的MediaObject
     */
    public List<MediaObject> getAllMedia() {
        // Returns the live list, so changes made through it change the scene.
        return mMediaList;
    }

    /**
     * 获得当前Scene 的背景{@link MediaObject}
     */
    public MediaObject getBackground() {
        return mExtScene.getBackground();
    }

    /**
     * 获得场景背景色
     *
     * @return 颜色值(ARGB)
     */
    public int getBackgroundColor() {
        return mExtScene.getBgColor();
    }

    /**
     * @return 宽长比例, 默认返回值 0
     * @see #setDisAspectRatio(float)
     */
    @Deprecated
    public float getDisAspectRatio() {
        return mDisAspectRatio;
    }

    /**
     * 获取场景时长
     */
    public float getDuration() {
        // An empty scene has zero duration in either mode.
        if (mMediaList == null || mMediaList.size() == 0) {
            return 0;
        }
        // Overlaid media: each one counts as its timeline end, or its own duration when that end
        // is 0, and the largest wins. For example, media with end 0 and duration 5 and media with
        // end 3 give 5.
        if (mPermutationMode == PermutationMode.COMBINATION_MODE) {
            float duration = 0;
            for (MediaObject display : mMediaList) {
                float from = display.getTimelineTo();
                if (from == 0) {
                    from = display.getDuration();
                }
                duration = Math.max(duration, from);
            }
            return duration;
        }
        // Sequential media: each one adds its line duration when that is positive, otherwise its
        // own duration floored at 0. For example, line durations 4 and 0 with durations 6 and -1
        // give 4 + 0 = 4.
        float duration = 0;
        for (MediaObject display : mMediaList) {
            float to = display.getLineDuration();
            if (to > 0) {
                duration += to;
            } else {
                duration += Math.max(0, display.getDuration());
            }
        }
        return duration;
    }

    /**
     * 获取场景拓展信息
     */
    public ExtScene getExtScene() {
        return mExtScene;
    }

    @Override
    public List<VisualFilterConfig> getFilterList() {
        if (mMediaList != null && mMediaList.size() > 0) {
            // Only the first media object's filters are reported, and an empty scene gives null.
            return mMediaList.get(0).getFilterList();
        }
        return null;
    }

    public PermutationMode getPermutationMode() {
        return mPermutationMode;
    }

    public Object getTag() {
        return mTag;
    }

    /**
     * Unlike getDuration, combination mode takes the larger of timeline end and duration for each
     * media, and linear mode sums raw durations without line durations. For example, end 3 with
     * duration 5 and end 7 with duration 2 give 7 in combination mode.
     */
    public float getTimeLineDuation() {
        if (mMediaList == null || mMediaList.size() == 0) {
            return 0;
        }
        if (mPermutationMode == PermutationMode.COMBINATION_MODE) {
            float duration = 0;
            for (MediaObject display : mMediaList) {
                duration = Math.max(duration,
                        Math.max(display.getTimelineTo(), display.getDuration())
                );
            }
            return duration;
        }
        float duration = 0;
        for (MediaObject display : mMediaList) {
            duration += Math.max(0, display.getDuration());
        }
        return duration;
    }

    /**
     * 在当前Scene和下个Scene之间的转场Transition
     *
     * @return 转场，可能为空。
     */
    public Transition getTransition() {
        return mTransition;
    }

    public boolean isMultiMediaObjects() {
        // True only when the scene has two or more media objects.
        return mMediaList != null && mMediaList.size() > 1;
    }

    public void setBackground(int backgroundColor) {
        mExtScene.setBackground(backgroundColor);
    }

    /**
     * 设置当前场景的宽长比例
     *
     * @param disAspectRatio 宽长比例[0.1f,10f]
     * @see #getDisAspectRatio()
     * @deprecated
     */
    @Deprecated
    public void setDisAspectRatio(float disAspectRatio) {
        // Clamped to the range 0.1 to 10, so 20 becomes 10 and 0 becomes 0.1. Setting a ratio also
        // switches the scene to combination mode, the only mode where getDisAspectRatio(float)
        // returns this value.
        mDisAspectRatio = Math.max(0.1f, Math.min(disAspectRatio, 10f));//限制10
        mPermutationMode = PermutationMode.COMBINATION_MODE;
    }

    /**
     * 设置场景叠加方式，只针对当前scene
     *
     * @param mode 组合模式
     * @see PermutationMode
     * @see PermutationMode#COMBINATION_MODE
     * @see PermutationMode#LINEAR_MODE
     */
    public void setPermutationMode(PermutationMode mode) {
        if (mode != null) {
            // valueOf(name) gives back the same enum constant. A null mode is ignored and keeps
            // the current one.
            mPermutationMode = PermutationMode.valueOf(mode.name());
            if (mPermutationMode == PermutationMode.COMBINATION_MODE) {
                for (MediaObject o : mMediaList) {
                    o.setBackgroundVisible(false);
                }
            }
        }
    }

    /**
     * 给Scene注册一个可以任意类型的标记tag。
     *
     * @param tag 标记
     */
    public void setTag(Object tag) {
        mTag = tag;
    }

    /**
     * @param type          类型
     * @param grayAlphaPath - 叠加资源地址
     * @return Transition 转场
     */
    public Transition setTransition(TransitionType type, String grayAlphaPath) {
        // An existing Transition is updated in place, so anyone who got it earlier from
        // getTransition sees the new type and path.
        if (mTransition == null) {
            mTransition = new Transition(type, grayAlphaPath);
        } else {
            mTransition.setType(type);
            mTransition.setGrayAlphaPath(grayAlphaPath);
        }
        return mTransition;
    }

    /**
     * Sets the Scene need apply transition.
     *
     * @param mTransition the new Scene need apply transition.
     * @return the scene
     */
    public Scene setTransition(Transition mTransition) {
        this.mTransition = mTransition;
        return this;
    }

    @Override
    public String toString() {
        return "Scene{" +
                ", hash='" + hashCode() + '\'' +
                ", identifier='" + identifier + '\'' +
                ", mMediaList=" + mMediaList +
                '}';
    }

    /**
     * VER_TAG and VER head every parcel. Version 2 added the ExtScene and version 3 added the
     * identifier, and the Parcel constructor reads each only when the version allows.
     */
    private static final int VER = 3;//identifier
    private static final int TAG_SERIALIZABLE = -201;
    private static final int TAG_PARCEL = -200;
    private static final int TAG_OTHER = -202;
    private static final String VER_TAG = "190105SceneObj";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeString(identifier);//VER3
        dest.writeParcelable(mExtScene, flags);//VER2
        dest.writeFloat(mDisAspectRatio);
        // Parcelable is checked before Serializable, so a tag that is both is parcelled. Any other
        // tag writes only its marker and comes back as null.
        if (mTag instanceof Parcelable) {
            dest.writeInt(TAG_PARCEL);
            dest.writeParcelable((Parcelable) mTag, flags);
        } else if (mTag instanceof Serializable) {
            dest.writeInt(TAG_SERIALIZABLE);
            dest.writeSerializable((Serializable) mTag);
        } else {
            dest.writeInt(TAG_OTHER);
        }

        dest.writeTypedList(mMediaList);
        dest.writeParcelable(mTransition, flags);
        // The mode is stored as its ordinal, or -1 for null, so reading depends on the enum
        // constants keeping their declaration order.
        dest.writeInt(mPermutationMode == null ? -1 : mPermutationMode.ordinal());
    }

    public Scene(Parcel in) {

        // If the signature is missing, the reader rewinds and reads straight from the media list.
        // identifier, ExtScene and tag keep their initial values: null, a new ExtScene and null.
        int position = in.dataPosition();
        String mSign = in.readString();
        if (VER_TAG.equals(mSign)) {
            int ver = in.readInt();
            // For version 1 only the aspect ratio and tag follow the header; version 2 adds the
            // ExtScene, and version 3 puts the identifier before it.
            if (ver >= 3) {
                identifier = in.readString();
            }
            if (ver >= 2) {
                mExtScene = in.readParcelable(ExtScene.class.getClassLoader());
            }

            mDisAspectRatio = in.readFloat();
            switch (in.readInt()) {
                case TAG_PARCEL:
                    // The tag is rebuilt with Scene's own class loader, so its class must be
                    // reachable from that loader.
                    mTag = in.readParcelable(getClass().getClassLoader());
                    break;
                case TAG_SERIALIZABLE:
                    mTag = in.readSerializable();
                    break;
                default:
                    mTag = null;
                    break;
            }
        } else {
            in.setDataPosition(position);
        }

        mMediaList = in.createTypedArrayList(MediaObject.CREATOR);
        if (mMediaList == null) {
            mMediaList = new ArrayList<MediaObject>();
        }
        mTransition = in.readParcelable(Transition.class.getClassLoader());
        int order = in.readInt();
        // -1 restores a null mode; any other value is an index into PermutationMode.values().
        mPermutationMode = order == -1 ? null : PermutationMode.values()[order];

    }

    @Override
    public void changeFilter(int type, float... params) throws InvalidArgumentException {
        //不管有多少个，全切
        if (getBackground() != null) {
            getBackground().changeFilter(type, params);
        }
        for (MediaObject o : mMediaList) {
            o.changeFilter(type, params);
        }
    }

    @Override
    public void changeFilter(VisualFilterConfig visualFilterConfig) throws InvalidArgumentException {
        if (getBackground() != null) {
            getBackground().changeFilter(visualFilterConfig);
        }
        for (MediaObject o : mMediaList) {
            o.changeFilter(visualFilterConfig);
        }

    }

    @Override
    public void changeFilterList(List<VisualFilterConfig> list) throws InvalidArgumentException {
        if (getBackground() != null) {
            getBackground().changeFilterList(list);
        }
        for (MediaObject o : mMediaList) {
            o.changeFilterList(list);
        }
    }


    @Override
    public float getDisAspectRatio(float dstAspectRatio) {
        // Combination mode returns the stored ratio, which stays 0 unless setDisAspectRatio has
        // been called. One media object gives its own ratio, several are measured together by
        // EnhanceVideoEditor with a fixed 640, and an empty list returns dstAspectRatio.
        if (mPermutationMode == PermutationMode.COMBINATION_MODE) {
            return mDisAspectRatio;
        }
        if (mMediaList != null) {
            if (mMediaList.size() == 1) {
                return mMediaList.get(0).getDisAspectRatio(dstAspectRatio);
            } else if (mMediaList.size() > 1) {
                return EnhanceVideoEditor
                        .getMediaObjectOutSize(new ArrayList<MediaObjectMeasureInterface>(mMediaList), null, dstAspectRatio, 640, false, false);
            }
        }
        return dstAspectRatio;
    }

    /**
     * Sets a media background for the scene; it replaces any background colour.
     */
    public void setBackground(MediaObject background) {
        // Goes to ExtScene like setBackground(int); this class keeps no background state of its
        // own.
        mExtScene.setBackground(background);
    }

    /**
     * Lets Android rebuild a Scene through the Parcel constructor.
     */
    public static final Creator<Scene> CREATOR = new Creator<Scene>() {
        @Override
        public Scene createFromParcel(Parcel in) {
            return new Scene(in);
        }

        @Override
        public Scene[] newArray(int size) {
            return new Scene[size];
        }
    };
}
