package com.pelvovik.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.Particle;
import com.alvaza.models.ParticleConfig;
import com.alvaza.models.Pip;

/**
 * A particle effect on the timeline: the engine particle, the library entry it came from (sort
 * and item), the folder of its config and its time range in seconds.
 */
public class ParticleInfo implements IPip, Parcelable {

    /** How long (s) a drawn emission's range stays open until its end is known. */
    private static final float OPEN_EMIT_SECONDS = 3600;

    private Particle particle;
    private ISortApi sortApi;
    private ICategoryApi categoryApi;
    private String localPath;
    private int id;
    private int level;
    private int themeId;
    private float timelineStart;
    private float timelineEnd;
    private String name;

    public ParticleInfo(ISortApi sortApi, ICategoryApi categoryApi) {
        this.particle = new Particle();
        this.sortApi = sortApi;
        this.categoryApi = categoryApi;
        this.id = hashCode();
    }

    public ParticleInfo(ParticleInfo info) {
        particle = info.particle.copy();
        sortApi = info.sortApi;
        categoryApi = info.categoryApi;
        localPath = info.localPath;
        id = info.id;
        level = info.level;
        themeId = info.themeId;
        timelineStart = info.timelineStart;
        timelineEnd = info.timelineEnd;
        name = info.name;
    }

    @Override
    public ParticleInfo copy() {
        return new ParticleInfo(this);
    }

    /**
     * Another library entry for the same particle object.
     */
    public void setParticle(ISortApi sortApi, ICategoryApi categoryApi) {
        this.sortApi = sortApi;
        this.categoryApi = categoryApi;
    }

    public Particle getParticle() {
        return particle;
    }

    @Override
    public Pip getPip() {
        return particle;
    }

    public void setConfig(ParticleConfig config) {
        particle.setConfig(config);
    }

    public ParticleConfig getConfig() {
        return particle.getConfig();
    }

    public void refresh() {
        particle.refresh();
    }

    /**
     * The time range in seconds.
     */
    public void setTimeline(float start, float end) {
        timelineStart = start;
        timelineEnd = end;
        particle.setTimeline(start, end);
    }

    public float getTimelineStart() {
        return timelineStart;
    }

    public float getTimelineEnd() {
        return timelineEnd;
    }

    public float getDuration() {
        return timelineEnd - timelineStart;
    }

    /**
     * Moves the effect by the given seconds.
     */
    public void offset(float seconds) {
        setTimeline(timelineStart + seconds, timelineEnd + seconds);
    }

    /**
     * Moves the effect by the given milliseconds.
     */
    public void offset(int millis) {
        offset(millis / 1000f);
    }

    @Override
    public int getStart() {
        return Math.round(timelineStart * 1000);
    }

    @Override
    public int getEnd() {
        return Math.round(timelineEnd * 1000);
    }

    public ISortApi getSortApi() {
        return sortApi;
    }

    public ICategoryApi getCategoryApi() {
        return categoryApi;
    }

    public String getName() {
        if (name != null) {
            return name;
        }
        return categoryApi != null ? categoryApi.getName() : null;
    }

    /**
     * The name shown for this effect instead of its library entry's.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Starts a drawn emission at the given time (s) from the touch point: the effect records its
     * history and emission points, and its range stays open until freshTime closes it.
     */
    public void preEmit(PointF point, float startTime) {
        particle.enableHistory(true);
        particle.enablePointsHistory(true);
        particle.setGravityOrCenterPoint(point);
        setTimeline(startTime, startTime + OPEN_EMIT_SECONDS);
    }

    /**
     * Begins emitting at the point.
     */
    public void doEmit(PointF point) {
        particle.setEmitPosition(point);
        particle.enableEmit(true);
    }

    /**
     * Moves the emission to the point while the finger moves.
     */
    public void emitPosition(PointF point) {
        particle.setEmitPosition(point);
    }

    /**
     * Stops emitting and keeps what was drawn (the effect's and the points' history).
     */
    public void endEmit() {
        particle.enableEmit(false);
        particle.recordHistory();
    }

    /**
     * Closes the drawn range at the given end time (s).
     */
    public void freshTime(float endTime) {
        setTimeline(timelineStart, endTime);
        particle.setActualDuration(endTime - timelineStart);
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    /**
     * Added by a theme.
     */
    public boolean isTheme() {
        return themeId != 0;
    }

    protected ParticleInfo(Parcel in) {
        particle = in.readParcelable(Particle.class.getClassLoader());
        sortApi = in.readParcelable(ISortApi.class.getClassLoader());
        categoryApi = in.readParcelable(ICategoryApi.class.getClassLoader());
        localPath = in.readString();
        id = in.readInt();
        level = in.readInt();
        themeId = in.readInt();
        timelineStart = in.readFloat();
        timelineEnd = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(particle, flags);
        dest.writeParcelable(sortApi, flags);
        dest.writeParcelable(categoryApi, flags);
        dest.writeString(localPath);
        dest.writeInt(id);
        dest.writeInt(level);
        dest.writeInt(themeId);
        dest.writeFloat(timelineStart);
        dest.writeFloat(timelineEnd);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParticleInfo> CREATOR = new Creator<ParticleInfo>() {
        @Override
        public ParticleInfo createFromParcel(Parcel in) {
            return new ParticleInfo(in);
        }

        @Override
        public ParticleInfo[] newArray(int size) {
            return new ParticleInfo[size];
        }
    };
}
