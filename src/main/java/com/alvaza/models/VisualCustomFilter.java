/*
 * Represents one node of a custom filter graph and forwards its settings to a CustomFilter created
 * by EnhanceVideoEditor. A node built with a non-empty builtin name gets no CustomFilter, so the
 * null-checked setters do nothing and the getters return null or 0, while getId and getTransition
 * map the builtin name to fixed ids. Input and other links are kept twice: as VisualCustomFilter
 * lists for callers, and as the matching CustomFilter lists that setLinkedFilters pushes to the
 * wrapped filter. The useTransition flag chosen at construction decides whether getTransition
 * reports anything other than TRANSITION_NULL.
 */
package com.alvaza.models;

import android.renderscript.Matrix4f;
import android.text.TextUtils;

import com.alvaza.customFilter.TextureResource;
import com.alvaza.customFilter.UniformValue;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.CustomFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 单个Filter, filter节点；可通过input, other关联其它filter
 */
public final class VisualCustomFilter implements Serializable {
    /**
     * Neighbour nodes as supplied by setInput and setOther; the List overloads store a copy, and
     * the varargs overloads store the Arrays.asList view of the passed array.
     */
    private List<VisualCustomFilter> inputFilters, otherFilters;

    /**
     * Null for built-in filters; the delegating accessors guard against that with a null check.
     */
    private CustomFilter customFilter;

    public VisualCustomFilter() {
        // Creates a custom, non-transition filter.
        this(false);
    }

    /**
     * @param useTransition true for transition config
     */
    public VisualCustomFilter(boolean useTransition) {
        this(useTransition, null);
    }

    /**
     * A non-empty builtin leaves customFilter null. For a custom transition, the texture names are
     * cleared right after creation.
     */
    public VisualCustomFilter(boolean useTransition, String builtin) {
        this.builtin = builtin;
        this.useTransition = useTransition;
        if (TextUtils.isEmpty(builtin)) {
            customFilter = EnhanceVideoEditor.createCustomFilter();
            if (useTransition)
                customFilter.setTextureNames(null);
        }
    }

    public VisualCustomFilter(String name) {
        // setName takes effect here because this constructor always creates a custom filter.
        this(false);
        setName(name);
    }

    private void setLinkedFilters(List<VisualCustomFilter> colles, boolean copyDirectly, boolean isInput) {
        // isInput picks which pair is updated: inputFilters with setInput, or otherFilters with
        // setOther.
        boolean installCollect = isInput;
        if (colles != null) {
            List<CustomFilter> customFiltersTemp = new ArrayList<>();
            // Every element is checked and converted before any field changes, so a self reference
            // (IllegalArgumentException, checked first) or a null element (NullPointerException)
            // leaves the previous links in place.
            for (VisualCustomFilter v : colles) {
                if (v == this) {
                    throw new IllegalArgumentException("Can`t add self,illeagal....");
                } else if (null == v) {
                    throw new NullPointerException("Can`t add null,illeagal....");
                }
                // The wrapped filter receives each node's CustomFilter, which is null for built-in
                // nodes.
                customFiltersTemp.add(v.getFilterInternl());
            }
            if (installCollect) {
                // With copyDirectly the list is copied, so later changes by the caller do not
                // alter the stored links; without it the caller's list itself is kept.
                if (copyDirectly) {
                    inputFilters = new ArrayList<>(colles);
                } else {
                    inputFilters = colles;
                }
                customFilter.setInput(customFiltersTemp);
            } else {
                if (copyDirectly) {
                    otherFilters = new ArrayList<>(colles);
                } else {
                    otherFilters = colles;
                }
                customFilter.setOther(customFiltersTemp);

            }
        } else {
            // A null list clears both the stored nodes and the wrapped filter's links.
            if (installCollect) {
                inputFilters = null;
                customFilter.setInput(null);
            } else {
                otherFilters = null;
                customFilter.setOther(null);
            }

        }
    }

    public VisualCustomFilter appendScriptConfig(String key, float value) {
        if (null != customFilter)
            customFilter.appendScriptConfig(key, value);
        return this;
    }

    public VisualCustomFilter appendScriptConfig(String key, float[] value) {
        if (null != customFilter)
            customFilter.appendScriptConfig(key, value);
        return this;

    }

    public VisualCustomFilter appendScriptConfig(String key, int[] value) {
        if (null != customFilter)
            customFilter.appendScriptConfig(key, value);
        return this;

    }

    public VisualCustomFilter appendScriptConfig(String key, int value) {
        if (null != customFilter)
            customFilter.appendScriptConfig(key, value);
        return this;

    }

    public VisualCustomFilter appendScriptConfig(String key, String value) {
        if (null != customFilter)
            customFilter.appendScriptConfig(key, value);
        return this;

    }

    public VisualCustomFilter clearInputsRepeatParams() {
        if (null != customFilter)
            customFilter.clearInputsRepeatParams();
        return this;
    }

    public VisualCustomFilter clearScriptConfig() {
        if (null != customFilter)
            customFilter.clearScriptConfig();
        return this;
    }

    public VisualCustomFilter set3DAnimConfig(String key) {
        if (null != customFilter)
            customFilter.set3DConfig(key);
        return this;
    }

    public String get3DAnimConfig() {
        if (null != customFilter)
            return customFilter.get3DConfig();
        return null;
    }

    public float[] getAttribute(String name) {
        return null != customFilter ? customFilter.getAttribute(name) : null;
    }

    public String getBuiltin() {
        return builtin;
    }

    public float getDuration() {
        return null != customFilter ? customFilter.getDuration() : 0f;
    }

    public CustomFilter getFilterInternl() {
        return customFilter;
    }

    public float[] getFloatArrayUniform(String name) {
        return null != customFilter ? customFilter.getFloatArrayUniform(name) : null;
    }

    public String getFragmentShader() {
        return null != customFilter ? customFilter.getFragmentShader() : null;
    }

    public int getId() {
        // Built-in ids: transitions always give 0, "illusion" in any case gives FILTER_ID_ECHO,
        // "pag" in exact case gives FILTER_ID_PAG, and any other name gives 0. Custom filters
        // return the wrapped filter's id.
        if (isBuiltin()) {
            if (useTransition)
                return 0;
            if ("illusion".equalsIgnoreCase(builtin)) {
                return VisualFilterConfig.FILTER_ID_ECHO;
            } else if ("pag".equals(builtin)) {
                return VisualFilterConfig.FILTER_ID_PAG;
            } else {
                return 0;
            }

        } else {
            return customFilter.getId();
        }
    }

    public List<VisualCustomFilter> getInput() {
        return inputFilters;
    }

    public int getIntegerUniform(String name) {
        return null != customFilter ? customFilter.getIntegerUniform(name) : 0;
    }

    public int getLevel() {
        return null != customFilter ? customFilter.getLevel() : 0;
    }

    public Matrix4f getMat4Uniform(String name) {
        return null != customFilter ? customFilter.getMat4Uniform(name) : null;
    }

    public String getName() {
        return null != customFilter ? customFilter.getName() : null;
    }

    public List<VisualCustomFilter> getOther() {
        return otherFilters;
    }

    public String getScript() {
        return null != customFilter ? customFilter.getScript() : null;
    }

    public String[] getTextureNames() {
        return null != customFilter ? customFilter.getTextureNames() : null;
    }

    public TextureResource[] getTextureResources() {
        return null != customFilter ? customFilter.getTextureResources() : null;
    }

    public Transition getTransition() {
        // Non-transition nodes always report TRANSITION_NULL. Built-in names are matched ignoring
        // case, so "BlinkBlack" gives TRANSITION_BLINK_BLACK, and unknown names also give
        // TRANSITION_NULL. Custom transitions are built from the wrapped filter's id.
        if (!useTransition) {
            return new Transition(TransitionType.TRANSITION_NULL);
        }
        if (isBuiltin()) {
            if ("blinkblack".equalsIgnoreCase(builtin)) {
                return new Transition(TransitionType.TRANSITION_BLINK_BLACK);
            } else if ("blinkwhite".equalsIgnoreCase(builtin)) {
                return new Transition(TransitionType.TRANSITION_BLINK_WHITE);
            } else if ("overlap".equalsIgnoreCase(builtin)) {
                return new Transition(TransitionType.TRANSITION_OVERLAP);
            } else if ("up".equalsIgnoreCase(builtin)) {
                return new Transition(TransitionType.TRANSITION_TO_UP);
            } else if ("down".equalsIgnoreCase(builtin)) {
                return new Transition(TransitionType.TRANSITION_TO_DOWN);
            } else if ("left".equalsIgnoreCase(builtin)) {
                return new Transition(TransitionType.TRANSITION_TO_LEFT);
            } else if ("right".equalsIgnoreCase(builtin)) {
                return new Transition(TransitionType.TRANSITION_TO_RIGHT);
            }
            return new Transition(TransitionType.TRANSITION_NULL);
        } else {
            return new Transition(customFilter.getId());
        }
    }

    public UniformValue[] getUniformValues(String name) {
        return null != customFilter ? customFilter.getUniformValues(name) : null;
    }

    public String getVertexShader() {
        return null != customFilter ? customFilter.getVertexShader() : null;
    }

    public boolean isBuiltin() {
        // A filter is built-in exactly when the name given at construction is non-empty, which is
        // also when customFilter was left null.
        return !TextUtils.isEmpty(builtin);
    }

    public VisualCustomFilter setAttribute(String name, float[] value) {
        if (null != customFilter)
            customFilter.setAttribute(name, value);
        return this;
    }

    public VisualCustomFilter setBufferImageScale(float scale) {
        if (null != customFilter)
            customFilter.setBufferImageScale(scale);
        return this;
    }

    public VisualCustomFilter setDuration(float duration) {
        if (null != customFilter)
            customFilter.setDuration(duration);
        return this;
    }

    public VisualCustomFilter setFragmentShader(String fragmentShader) {
        if (null != customFilter)
            customFilter.setFragmentShader(fragmentShader);
        return this;
    }

    public VisualCustomFilter setInput(List<VisualCustomFilter> filterHosts) {
        // Requests a copy, so the caller's list is copied before it is stored.
        setLinkedFilters(filterHosts, true, true);
        return this;
    }

    /**
     * Fixed at construction: builtin selects built-in versus custom behaviour, and useTransition
     * selects the transition mapping.
     */
    private final String builtin;
    private final boolean useTransition;


    public VisualCustomFilter setInput(VisualCustomFilter... filterHosts) {
        // The Arrays.asList view is stored without copying, so it stays tied to the passed array.
        setLinkedFilters(Arrays.asList(filterHosts), false, true);
        return this;
    }

    public VisualCustomFilter setInputsRepeatParam(String name, float duration,
                                                   int defaultIndex,
                                                   String[] paths) {
        if (null != customFilter)
            customFilter.setInputsRepeatParam(name, duration, defaultIndex, paths);
        return this;
    }

    public VisualCustomFilter setLevel(int level) {
        if (null != customFilter)
            customFilter.setLevel(level);
        return this;
    }

    public VisualCustomFilter setName(String name) {
        if (null != customFilter)
            customFilter.setName(name);
        return this;
    }

    public VisualCustomFilter setOther(List<VisualCustomFilter> filterHosts) {
        // Copies the list, like the List form of setInput.
        setLinkedFilters(filterHosts, true, false);
        return this;
    }

    public VisualCustomFilter setOther(VisualCustomFilter... filterHosts) {
        setLinkedFilters(Arrays.asList(filterHosts), false, false);
        return this;
    }

    public VisualCustomFilter setRepeatMode(int mode) {
        if (null != customFilter) {
            // Only modes 0 and 1 are passed on; other values are ignored.
            if (mode >= 0 && mode <= 1) {
                // flag 8: repeat mode
                customFilter.appendFlag(8, mode);
            }
        }
        return this;

    }

    public VisualCustomFilter setScript(String script) {
        if (null != customFilter)
            customFilter.setScript(script);
        return this;
    }

    public VisualCustomFilter setTextureNames(String[] textureNames) {
        if (null != customFilter)
            customFilter.setTextureNames(textureNames);
        return this;
    }

    public VisualCustomFilter setTextureResources(TextureResource[] textureList) {
        if (null != customFilter)
            customFilter.setTextureResources(textureList);
        return this;
    }

    public VisualCustomFilter setUniform(String name, float[] value) {
        if (null != customFilter)
            customFilter.setUniform(name, value);
        return this;
    }

    public VisualCustomFilter setUniform(String name, float value) {
        // Wraps the value in a one-element array and reuses the float[] overload.
        if (null != customFilter)
            setUniform(name, new float[]{value});
        return this;
    }

    public VisualCustomFilter setUniform(String name, int value) {
        if (null != customFilter)
            customFilter.setUniform(name, value);
        return this;
    }

    public VisualCustomFilter setUniform(String name, Matrix4f value) {
        if (null != customFilter)
            customFilter.setUniform(name, value);
        return this;
    }

    public VisualCustomFilter setUniform(String name, UniformValue[] value) {
        // Defaults openTransform to false.
        return setUniform(name, value, false);
    }

    public VisualCustomFilter setUniform(String name, UniformValue[] value, boolean openTransform) {
        if (null != customFilter)
            customFilter.setUniform(name, value, openTransform);
        return this;
    }

    public VisualCustomFilter setVertexShader(String vertexShader) {
        if (null != customFilter)
            customFilter.setVertexShader(vertexShader);
        return this;
    }

    public void setVersion(int version) {
        this.version = version;
        // Versions 8 and above append flag 128 with value 0 on each call; lower versions only
        // store the number.
        if (this.version >= 8) {
            if (null != customFilter)
                customFilter.appendFlag(128, 0);
        }
    }

    /**
     * Written only by setVersion; nothing else in this class reads it.
     */
    private int version;

    @Override
    public String toString() {
        // Built-in nodes print their builtin name. Only the names of the first input and the first
        // other node are shown, and each is empty when its list is null or empty.
        String txt = customFilter != null ? "name=" + customFilter.getName() : "buildin:" + builtin;
        return "VisualCustomFilter{" + txt +
                ", inputs ='" + (inputFilters != null && inputFilters.size() > 0 ? inputFilters.get(0).getName() : "") + '\'' +
                ", others='" + (otherFilters != null && otherFilters.size() > 0 ? otherFilters.get(0).getName() : "") + '\'' +
                '}';
    }

    public boolean useByTransition() {
        return useTransition;
    }
}
