/*
 * Describes one texture input of a custom filter: its name, whether it is built in or loaded from
 * image files, its sampling modes, a start time, and optionally a list of file paths each tagged
 * with a time. Instances are set up through constructors and the chainable addResourcePathAtTime
 * and clear, then serialized by writeParcel into a ParcelEx in a fixed field order. Getters
 * substitute ClampToEdge and Linear when a mode is null, so serialization never sees a null mode.
 */
package com.alvaza.customFilter;

import com.alvaza.internal.editor.utils.ParcelEx;

import java.util.ArrayList;
import java.util.List;

public final class TextureResource {
    public static final int TEXTURE_RES_TYPE_INTERNAL = 1;
    public static final int TEXTURE_RES_TYPE_PATH = 2;
    /**
     * Timed paths kept in insertion order; when non-empty they replace resourcePath in
     * writeParcel.
     */
    private List<TimedResourcePath> resourcePaths;
    private int resourceType;
    private String resourcePath;
    private TextureFilterMode filterMode;
    private String textureName;

    /**
     * Defaults to -1 and is written unchanged by writeParcel.
     */
    private int startTime;
    private TextureWarpMode warpMode;


    public TextureResource(String textureName) {
        this.resourceType = TEXTURE_RES_TYPE_INTERNAL;
        this.startTime = -1;
        this.warpMode = TextureWarpMode.ClampToEdge;
        this.filterMode = TextureFilterMode.Linear;
        this.resourcePaths = new ArrayList<>();
        this.textureName = textureName;
    }

    public TextureResource(String textureName, String imgPath) {
        this(textureName, TEXTURE_RES_TYPE_PATH, imgPath, TextureWarpMode.ClampToEdge, TextureFilterMode.Linear);
    }

    public TextureResource(String textureName, int resourceType, String imgPath, TextureWarpMode textureWarpMode) {
        this(textureName, resourceType, imgPath, textureWarpMode, TextureFilterMode.Linear);
    }

    /**
     * Defaults are assigned first and then overwritten by the arguments, so a null mode argument
     * is stored and only replaced by the getters.
     */
    public TextureResource(String textureName, int resourceType, String imgPath, TextureWarpMode textureWarpMode, TextureFilterMode filterMode) {
        this.resourceType = TEXTURE_RES_TYPE_INTERNAL;
        this.startTime = -1;
        this.warpMode = TextureWarpMode.ClampToEdge;
        this.filterMode = TextureFilterMode.Linear;
        this.resourcePaths = new ArrayList<>();
        this.textureName = textureName;
        this.resourceType = resourceType;
        this.resourcePath = imgPath;
        this.warpMode = textureWarpMode;
        this.filterMode = filterMode;
    }

    public TextureResource(String textureName, int startTime) {
        this.resourceType = TEXTURE_RES_TYPE_INTERNAL;
        this.startTime = -1;
        this.warpMode = TextureWarpMode.ClampToEdge;
        this.filterMode = TextureFilterMode.Linear;
        this.resourcePaths = new ArrayList<>();
        this.textureName = textureName;
        this.startTime = startTime;
    }

    /**
     * Switches the type to path-based even if the texture was built as internal; clear empties the
     * list without switching back.
     */
    public TextureResource addResourcePathAtTime(String resourcePath, int time) {
        this.resourcePaths.add(new TimedResourcePath(resourcePath, time));
        this.resourceType = TEXTURE_RES_TYPE_PATH;
        return this;
    }

    public TextureResource clear() {
        this.resourcePaths.clear();
        return this;
    }

    public TextureFilterMode getFilterMode() {
        return this.filterMode == null ? TextureFilterMode.Linear : this.filterMode;
    }

    public String getResourcePath() {
        return this.resourcePath;
    }


    public int getResourceType() {
        return this.resourceType;
    }


    public String getTextureName() {
        return this.textureName;
    }


    public TextureWarpMode getWarpMode() {
        return this.warpMode == null ? TextureWarpMode.ClampToEdge : this.warpMode;
    }

    public TextureResource writeParcel(ParcelEx dest) {
        dest.writeString(this.getTextureName());
        dest.writeInt(this.getResourceType());
        dest.writeInt(this.startTime);
        // Enum ordinals are written, so reordering constants in either enum changes the encoded
        // values.
        dest.writeInt(this.getWarpMode().ordinal());
        dest.writeInt(this.getFilterMode().ordinal());
        // Internal textures end after the five header fields; any larger type value gets a path
        // section.
        if (this.getResourceType() > TEXTURE_RES_TYPE_INTERNAL) {
            // A path texture with no timed entries writes count 1 and one entry of time 0 and
            // resourcePath; entries at times 0 and 500 write count 2, then 0 with the first path,
            // then 500 with the second.
            dest.writeInt(Math.max(1, this.resourcePaths.size()));
            if (this.resourcePaths.size() > 0) {
                for (TimedResourcePath path : this.resourcePaths) {
                    dest.writeLong(TimedResourcePath.getTime(path));
                    dest.writeString(TimedResourcePath.getPath(path));
                }
            } else {
                dest.writeLong(0);
                dest.writeString(this.getResourcePath());
            }
        }


        return this;

    }

    public enum TextureFilterMode {
        Nearest,
        Linear
    }

    public enum TextureWarpMode {
        ClampToEdge,
        Repeat,
        MirroredRepeat
    }

    public static class TimedResourcePath {
        private final String path;
        private final long time;

        /**
         * Private, yet reachable from TextureResource, so new entries are created only inside
         * TextureResource.
         */
        private TimedResourcePath(String path, int time) {
            this.path = path;
            this.time = time;
        }

        public static long getTime(TimedResourcePath path) {
            return path.time;
        }

        public static String getPath(TimedResourcePath path) {
            return path.path;
        }
    }
}
