/*
 * Declares the builder-style contract a custom shader filter offers the editor core: setters
 * record shaders, uniforms, vertex attributes, textures, script configuration and the filters that
 * feed it, getters read those values back, and marshall packs the filter into a byte array.
 */
package com.alvaza.internal.editor.modal;

import android.renderscript.Matrix4f;

import com.alvaza.customFilter.TextureResource;
import com.alvaza.customFilter.UniformValue;

import java.util.List;

/**
 * A custom shader filter (shaders, uniforms, textures, script) as the editor core takes it; the
 * setters return the filter for chaining. Implemented by CustomFilterImpl.
 */
public interface CustomFilter {

    CustomFilter appendFlag(int type, int flag);

    CustomFilter appendScriptConfig(String key, String value);

    CustomFilter appendScriptConfig(String key, float value);

    CustomFilter appendScriptConfig(String key, float[] value);

    CustomFilter appendScriptConfig(String key, int value);

    CustomFilter appendScriptConfig(String key, int[] value);

    /**
     * Clears what setInputsRepeatParam recorded; clearScriptConfig does the same for the
     * appendScriptConfig overloads.
     */
    CustomFilter clearInputsRepeatParams();

    CustomFilter clearScriptConfig();

    CustomFilter resetFlags();

    CustomFilter set3DConfig(String _3DConfig);

    CustomFilter setAttribute(String name, float[] values);

    CustomFilter setBufferImageScale(float scale);

    CustomFilter setDuration(float duration);

    CustomFilter setFragmentShader(String fragmentShader);

    /**
     * Takes other CustomFilter objects as this filter's inputs, so filters can be chained into a
     * graph; setOther takes a second such list.
     */
    CustomFilter setInput(List<CustomFilter> input);

    CustomFilter setInputsRepeatParam(String name, float value, int flag, String[] textureNames);

    CustomFilter setLevel(int level);

    CustomFilter setName(String name);

    CustomFilter setOther(List<CustomFilter> other);

    CustomFilter setScript(String script);

    CustomFilter setTextureNames(String[] textureNames);

    CustomFilter setTextureResources(TextureResource[] textures);

    CustomFilter setUniform(String name, Matrix4f value);

    CustomFilter setUniform(String name, UniformValue[] values);

    /**
     * The repeat argument is what getUniformValuesRepeat reads back; the two-argument overload
     * leaves it out.
     */
    CustomFilter setUniform(String name, UniformValue[] values, boolean repeat);

    CustomFilter setUniform(String name, float[] values);

    CustomFilter setUniform(String name, int value);

    CustomFilter setVertexShader(String vertShader);

    /**
     * Each getter below reads a value by the name it was set under; getUniformValues and
     * getUniformValuesRepeat pair with the UniformValue[] setters.
     */
    Matrix4f getMat4Uniform(String name);

    String get3DConfig();

    String getFragmentShader();

    String getName();

    String getScript();

    String getVertexShader();

    String[] getTextureNames();

    TextureResource[] getTextureResources();

    UniformValue[] getUniformValues(String name);

    boolean getUniformValuesRepeat(String name);

    byte[] marshall();

    float getDuration();

    float[] getAttribute(String name);

    float[] getFloatArrayUniform(String name);

    int getId();

    int getIntegerUniform(String name);

    int getLevel();
}
