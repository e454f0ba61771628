/*
 * Holds the description of a shader filter and serializes it with marshall into a ParcelEx byte
 * array. The description covers shaders, script, attributes, uniforms, textures, flags, and nested
 * input and other filters. It is built through chained setters that only store values. marshall
 * walks the fields in one fixed order, and the private write helpers emit the uniform, texture and
 * repeat-parameter sections. Nested filters are embedded as their own marshalled bytes, so a
 * reader must consume fields in exactly this order.
 */
package com.alvaza.internal.i.model;

import android.renderscript.Matrix4f;
import android.util.SparseArray;

import com.alvaza.customFilter.TextureResource;
import com.alvaza.customFilter.UniformValue;
import com.alvaza.internal.editor.modal.CustomFilter;
import com.alvaza.internal.editor.utils.ParcelEx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomFilterImpl implements CustomFilter {
    /**
     * Resource type values for setFilterResourcePath; with NONE, marshall leaves the path string
     * out of the bytes.
     */
    public static final int FILTER_RES_TYPE_NONE = 0;
    public static final int FILTER_RES_TYPE_ACV = 1;
    private final Map<String, float[]> mAttribValues = new HashMap<>();
    /**
     * Uniforms keyed by name; setUniform never stores a null or empty array, so each stored entry
     * has at least one value.
     */
    private final Map<String, UniformValues> mUniforms = new HashMap<>();
    /**
     * Mixes boxed Float, Integer and String values with float[] and int[] arrays in one map.
     */
    private final Map<String, Object> mScriptConfig = new HashMap<>();
    private final Map<String, InputRepeatParam> mInputsRepeatParams = new HashMap<>();
    /**
     * Extra flag value per flag type, keyed by the same int that appendFlag ORs into mFlags.
     */
    private final SparseArray<Integer> mFlagsExtra = new SparseArray<>();
    /**
     * Stays -1 until setId is called.
     */
    private int mId = -1;
    private String mName;
    private float mDuration;
    private String mVertShader;
    private String mFragmentShader;
    private String mScript;
    /**
     * Starts with one texture named inputImageTexture, so a filter that never sets textures still
     * declares one.
     */
    private TextureResource[] mTextureResources = new TextureResource[]{new TextureResource("inputImageTexture")};
    private List<CustomFilter> mInputs;
    private List<CustomFilter> mOther;
    private int mLevel;
    private int mFlags;
    private String m3DConfig;
    private float mBufferFrameScale = 1f;
    /**
     * Starts as FILTER_RES_TYPE_NONE, so no resource path is written until setFilterResourcePath
     * changes the type.
     */
    private int mFilterResourceType = 0;
    private String mFilterResourcePath;

    @Override
    public float[] getAttribute(String name) {
        return mAttribValues.get(name);
    }

    @Override
    public UniformValue[] getUniformValues(String name) {
        // Returns the stored array itself, not a copy, or null for a name that was never set.
        if (mUniforms.containsKey(name)) {
            UniformValues uniform = mUniforms.get(name);
            if (uniform != null) {
                return uniform.values;
            }

        }
        return null;
    }

    @Override
    public float[] getFloatArrayUniform(String name) {
        if (mUniforms.containsKey(name)) {
            UniformValues uniform = mUniforms.get(name);
            if (uniform != null) {
                UniformValue[] values = uniform.values;
                if (values.length > 0) {
                    return values[0].getFloatArrayValue();
                }
            }
        }
        return null;
    }

    @Override
    public int getIntegerUniform(String name) {
        UniformValue[] uniformValues = getUniformValues(name);
        if (uniformValues != null && uniformValues.length > 0) {
            // A missing uniform yields 0, which cannot be told apart from a stored value of 0.
            return uniformValues[0].getIntegerValue();
        }
        return 0;
    }

    @Override
    public Matrix4f getMat4Uniform(String name) {
        UniformValue[] uniformValues = getUniformValues(name);
        if (uniformValues != null && uniformValues.length > 0) {
            return uniformValues[0].getMat4Value();
        }
        return null;
    }

    @Override
    public float getDuration() {
        return mDuration;
    }

    @Override
    public String getScript() {
        return mScript;
    }

    @Override
    public CustomFilter setScript(String script) {
        mScript = script;
        return this;
    }

    @Override
    public String getVertexShader() {
        return mVertShader;
    }

    @Override
    public String getFragmentShader() {
        return mFragmentShader;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public TextureResource[] getTextureResources() {
        return mTextureResources;
    }

    @Override
    public String[] getTextureNames() {
        // Builds a new array of names in resource order on each call; returns null when there are
        // no textures.
        if (mTextureResources != null && mTextureResources.length > 0) {
            String[] textures = new String[mTextureResources.length];
            int i = 0;
            for (TextureResource res : mTextureResources) {
                textures[i++] = res.getTextureName();
            }
            return textures;
        }
        return null;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public int getLevel() {
        return mLevel;
    }

    @Override
    public String get3DConfig() {
        return m3DConfig;
    }

    @Override
    public CustomFilter set3DConfig(String _3DConfig) {
        m3DConfig = _3DConfig;
        return this;
    }

    public CustomFilterImpl setId(int id) {
        mId = id;
        return this;
    }

    @Override
    public CustomFilter setName(String name) {
        mName = name;
        return this;
    }

    @Override
    public CustomFilter setDuration(float duration) {
        mDuration = duration;
        return this;
    }

    @Override
    public CustomFilter setVertexShader(String vertShader) {
        mVertShader = vertShader;
        return this;
    }

    @Override
    public CustomFilter setFragmentShader(String fragmentShader) {
        mFragmentShader = fragmentShader;
        return this;
    }

    @Override
    public CustomFilter setAttribute(String name, float[] values) {
        mAttribValues.put(name, values);
        return this;
    }

    @Override
    public CustomFilter setUniform(String name, int value) {
        // Wraps the single value in a one-element array, so it is read back as element 0 by the
        // typed getters.
        return setUniform(name, new UniformValue[]{new UniformValue(value)});
    }

    @Override
    public CustomFilter setUniform(String name, float[] values) {
        return setUniform(name, new UniformValue[]{new UniformValue(values)});
    }

    @Override
    public CustomFilter setUniform(String name, Matrix4f value) {
        // The matrix is stored as its float array, the same form the float[] overload stores.
        return setUniform(name, new UniformValue[]{new UniformValue(value.getArray())});
    }

    @Override
    public CustomFilter setUniform(String name, UniformValue[] values) {
        // The short form always stores repeat as false.
        return setUniform(name, values, false);
    }

    @Override
    public CustomFilter setUniform(String name, UniformValue[] values, boolean repeat) {
        // Null or empty values are ignored, leaving any earlier entry under that name in place; a
        // non-empty array replaces it.
        if (values != null && values.length > 0) {
            mUniforms.put(name, new UniformValues(repeat, values));
        }
        return this;
    }

    @Override
    public CustomFilter setTextureNames(String[] textureNames) {
        // Null or empty names remove all textures instead of restoring the default
        // inputImageTexture entry; getTextureNames then returns null and marshall writes -1.
        if (textureNames != null && textureNames.length > 0) {
            mTextureResources = new TextureResource[textureNames.length];
            int index = 0;
            for (String name : textureNames) {
                mTextureResources[index] = new TextureResource(name);
                index++;
            }
        } else {
            mTextureResources = null;
        }

        return this;
    }

    @Override
    public CustomFilter setTextureResources(TextureResource[] textures) {
        // Stored as given, so an empty array can arrive here; it later marshals as -1, the same as
        // null.
        mTextureResources = textures;
        return this;
    }

    @Override
    public CustomFilter setInput(List<CustomFilter> input) {
        mInputs = input;
        return this;
    }

    @Override
    public CustomFilter setOther(List<CustomFilter> other) {
        mOther = other;
        return this;
    }

    @Override
    public CustomFilter appendFlag(int type, int flag) {
        // type serves both as a bit ORed into mFlags and as the key for flag; SparseArray.append
        // replaces the value when the key already exists, so repeating a type keeps the last flag.
        mFlags |= type;
        mFlagsExtra.append(type, flag);
        return this;
    }

    @Override
    public CustomFilter clearInputsRepeatParams() {
        mInputsRepeatParams.clear();
        return this;
    }

    @Override
    public CustomFilter setInputsRepeatParam(String name, float value, int flag, String[] textureNames) {
        // The flag argument is stored as the max field; a second call with the same name replaces
        // the earlier entry.
        InputRepeatParam input = new InputRepeatParam(value, flag, textureNames);
        mInputsRepeatParams.put(name, input);
        return this;
    }

    @Override
    public CustomFilter resetFlags() {
        mFlags = 0;
        mFlagsExtra.clear();
        return this;
    }

    @Override
    public CustomFilter clearScriptConfig() {
        mScriptConfig.clear();
        return this;
    }

    @Override
    public CustomFilter appendScriptConfig(String key, float value) {
        mScriptConfig.put(key, value);
        return this;
    }

    @Override
    public CustomFilter appendScriptConfig(String key, int value) {
        mScriptConfig.put(key, value);
        return this;
    }

    @Override
    public CustomFilter appendScriptConfig(String key, String value) {
        mScriptConfig.put(key, value);
        return this;
    }

    @Override
    public CustomFilter appendScriptConfig(String key, float[] value) {
        mScriptConfig.put(key, value);
        return this;
    }

    @Override
    public CustomFilter appendScriptConfig(String key, int[] value) {
        mScriptConfig.put(key, value);
        return this;
    }

    @Override
    public boolean getUniformValuesRepeat(String name) {
        // Gives false for an unknown name, the same result as a uniform stored without repeat.
        if (mUniforms.containsKey(name)) {
            UniformValues uniform = mUniforms.get(name);
            if (uniform != null) {
                return uniform.repeat;
            }
        }
        return false;
    }

    @Override
    public CustomFilter setLevel(int level) {
        mLevel = level;
        return this;
    }

    @Override
    public CustomFilter setBufferImageScale(float scale) {
        mBufferFrameScale = scale;
        return this;
    }

    /**
     * Not chainable, unlike the setters above; with type FILTER_RES_TYPE_NONE the path is kept out
     * of the marshalled bytes.
     */
    public void setFilterResourcePath(int type, String path) {
        mFilterResourceType = type;
        mFilterResourcePath = path;
    }

    @Override
    public byte[] marshall() {
        ParcelEx writer = ParcelEx.obtain();
        try {
            // The sequence of writes below is the byte format; adding, removing or reordering a
            // write changes how every reader must decode the result.
            writer.writeInt(mId);
            writer.writeString(mName);
            writer.writeFloat(mDuration);
            writer.writeString(mVertShader);
            writer.writeString(mFragmentShader);
            writer.writeString(mScript);
            writer.writeInt(mFilterResourceType);
            // The path is present only when the type is not NONE, so a reader has to read the type
            // first to know whether a string follows.
            if (mFilterResourceType != FILTER_RES_TYPE_NONE) {
                writer.writeString(mFilterResourcePath);
            }
            writer.writeValue(mAttribValues);
            writeUniformValues(writer);
            writeTextureResource(writer);
            writer.writeInt(mFlags);
            writer.writeValue(mFlagsExtra);
            writer.writeString(m3DConfig);
            writer.writeMap(mScriptConfig);
            writer.writeFloat(mBufferFrameScale);
            writeInputsRepeatParams(writer);

            // Each nested filter is marshalled recursively and written with writeByteArray after a
            // count; a null list writes a count of 0, the same as an empty one.
            if (mInputs != null) {
                writer.writeInt(mInputs.size());
                for (CustomFilter filter : mInputs) {
                    writer.writeByteArray(filter.marshall());
                }
            } else {
                writer.writeInt(0);
            }
            if (mOther != null) {
                writer.writeInt(mOther.size());
                for (CustomFilter filter : mOther) {
                    writer.writeByteArray(filter.marshall());
                }
            } else {
                writer.writeInt(0);
            }
            // Level comes last, after both nested filter lists.
            writer.writeInt(mLevel);
            return writer.marshall();
        } finally {
            writer.recycle();
        }

    }

    private void writeInputsRepeatParams(ParcelEx writer) {
        // HashMap iteration order is unspecified, so entries can come out in any order; a reader
        // has to key them by name, not position.
        writer.writeInt(mInputsRepeatParams.size());
        for (Map.Entry<String, InputRepeatParam> entry : mInputsRepeatParams.entrySet()) {
            writer.writeString(entry.getKey());
            entry.getValue().writeParcel(writer);
        }
    }

    private void writeTextureResource(ParcelEx writer) {
        // Both null and an empty array write -1, so a texture count of 0 never appears in the
        // bytes.
        if (mTextureResources != null && mTextureResources.length > 0) {
            writer.writeInt(mTextureResources.length);
            for (TextureResource res : mTextureResources) {
                res.writeParcel(writer);
            }
        } else {
            writer.writeInt(-1);
        }
    }

    private void writeUniformValues(ParcelEx writer) {
        // Each entry writes its name and repeat flag, then a value count, then for each value the
        // timeline range, the interpolation ordinal and the raw value.
        writer.writeInt(mUniforms.size());
        for (Map.Entry<String, UniformValues> entry : mUniforms.entrySet()) {
            writer.writeString(entry.getKey());
            UniformValues uniformValues = entry.getValue();
            UniformValue[] values = uniformValues.values;
            writer.writeBoolean(uniformValues.repeat);
            if (values != null && values.length > 0) {
                writer.writeInt(values.length);
                for (UniformValue value : values) {
                    // A null element is written as an int UniformValue of 0, so the count written
                    // above still matches the records that follow.
                    value = value != null ? value : new UniformValue(0);
                    writer.writeInt(value.getTimelineFrom());
                    writer.writeInt(value.getTimelineTo());
                    // Interpolation is stored by enum ordinal, so reordering that enum's constants
                    // changes how stored bytes decode.
                    writer.writeInt(value.getInterpolation().ordinal());
                    writer.writeValue(value.getValue());
                }
            } else {
                writer.writeInt(-1);
            }
        }
    }

    /**
     * Parameters for one repeated input, written as value, max and the input-name array, in that
     * order.
     */
    public static class InputRepeatParam {
        public final float value;
        public final int max;
        public final String[] inputNames;

        public InputRepeatParam(float value, int max, String[] inputNames) {
            this.value = value;
            this.max = max;
            this.inputNames = inputNames;
        }

        public InputRepeatParam writeParcel(ParcelEx out) {
            out.writeFloat(value);
            out.writeInt(max);
            out.writeStringArray(inputNames);
            return this;
        }
    }

    /**
     * Pairs a uniform's values with its repeat flag; getUniformValuesRepeat reads the flag, and
     * marshall writes it before the values.
     */
    public static class UniformValues {
        public final boolean repeat;
        public final UniformValue[] values;

        public UniformValues(boolean loop, UniformValue[] values) {
            this.repeat = loop;
            this.values = values;
        }

    }

}
