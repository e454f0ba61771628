/*
 * Builds Transition objects from TransitionInfo records and remembers the filter id registered for
 * each transition file. filterIds maps the MD5 of a file uri to the id that
 * TemplateUtils.registeredTransition returned; add fills it and getFilterId reads it, giving -1
 * when the uri is absent. fixTransition chooses a transition type from the record's kind
 * (built-in, json or glsl, pag, jpg) and registers json or glsl files the first time they are
 * seen. It then tags the result with a TransitionTagInfo. recoverTransition uses that tag, or a
 * plain uri string tag, to restore the filter id or file path. initialize(Context) clears the map
 * and pre-registers every json or glsl record from TransitionData.
 */
package com.pelvovik.manager;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.database.TransitionData;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.alvaza.base.http.MD5;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TransitionManager {

    public TransitionManager() {

        filterIds = new HashMap();
    }

    public static volatile TransitionManager instance = null;

    public static TransitionManager getInstance() {
        if (instance == null) {
            synchronized (TransitionManager.class) {
                if (instance == null) {
                    instance = new TransitionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keys are MD5 strings of file uris and values are Integer filter ids.
     */
    public final HashMap filterIds;

    /**
     * Ignores a zero id, an empty uri and the literal text "null". Both add and getFilterId hash
     * the uri, so their keys match.
     */
    public void add(String uri, int filterId) {
        if (filterId != 0 && !TextUtils.isEmpty(uri) && !"null".equals(uri)) {
            filterIds.put(MD5.getMD5(uri), filterId);
        }
    }

    /**
     * Linear scan with the same effect as a key lookup on the hashed uri; returns -1 when nothing
     * is stored.
     */
    public int getFilterId(String uri) {
        if (!TextUtils.isEmpty(uri) && !"null".equals(uri)) {
            uri = MD5.getMD5(uri);
            Iterator iterator = filterIds.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (((String) entry.getKey()).equals(uri)) {
                    Integer value = (Integer) entry.getValue();
                    if (value != null) {
                        return value;
                    }
                }
            }
        }
        return -1;
    }

    public Transition fixTransition(Context context, TransitionInfo object) {


        TransitionTagInfo transitionTagInfo = new TransitionTagInfo();
        transitionTagInfo.setSortId(object.getCategory());
        transitionTagInfo.setResourceId(object.getResourceId());


        Transition transition = null;
        TransitionType type = null;
        if (object.isBuiltIn()) {
            type = object.getType();
        } else {
            // Non-built-in records first look up a cached id. Json or glsl files are registered
            // and recorded only when no id is cached yet.
            object.setCoreFilterId(getFilterId(object.getFile()));
            if (object.isJson() || object.isGlsl()) {
                if (object.getCoreFilterId() == -1) {
                    initialize(object);
                    add(object.getFile(), object.getCoreFilterId());
                }
                type = object.getType();
            } else if (object.isPag()) {
                type = TransitionType.TRANSITION_PAG;
            } else if (object.isJpg()) {
                type = TransitionType.TRANSITION_GRAY;
            } else {
                // An unrecognised file kind gives a TRANSITION_NULL transition flagged as an
                // error, with no tag or title.
                transition = new Transition(TransitionType.TRANSITION_NULL);
                transition.setIsError(true);
                return transition;
            }
        }

        // Gray and pag transitions carry the local file path. Any other transition uses the
        // registered id if there is one, and otherwise the record's type, falling back to
        // TRANSITION_NULL.
        if (type == TransitionType.TRANSITION_GRAY) {
            transition = new Transition(type, object.getLocalPath());
        } else if (type == TransitionType.TRANSITION_PAG) {
            transition = new Transition(type, object.getLocalPath());
        } else {
            if (object.getCoreFilterId() != -1) {
                transition = new Transition(object.getCoreFilterId());
            } else {
                if (type == null || type == TransitionType.TRANSITION_NULL) {
                    type = object.getType();
                    if (type == null) {
                        type = TransitionType.TRANSITION_NULL;
                    }
                }
                transition = new Transition(type);
            }
        }

        // The tag keeps the path, url and file type, so that recoverTransition can rebuild the
        // transition later.
        transitionTagInfo.setPath(object.getLocalPath());
        transitionTagInfo.setUrl(object.getFile());
        transitionTagInfo.setType(object.getFileType());
        transition.setTag(transitionTagInfo);
        transition.setTitle(object.getName());

        return transition;

    }

    public Transition getRandom(Context context) {
        TransitionType[] types = {
                TransitionType.TRANSITION_OVERLAP, TransitionType.TRANSITION_TO_UP, TransitionType.TRANSITION_TO_DOWN
                , TransitionType.TRANSITION_TO_LEFT,
                TransitionType.TRANSITION_TO_RIGHT, TransitionType.TRANSITION_BLINK_WHITE, TransitionType.TRANSITION_BLINK_BLACK
        };
        String[] names = {context.getString(R.string.show_style_item_recovery), context.getString(R.string.show_style_item_to_up),
                context.getString(R.string.show_style_item_to_down), context.getString(R.string.show_style_item_to_left),
                context.getString(R.string.show_style_item_to_right), context.getString(R.string.show_style_item_flash_white),
                context.getString(R.string.show_style_item_flash_black)};
        // Math.random() is in [0, 1), so the index is 0..6. The names array follows the same order
        // as types, so one index picks a matching type and title.
        int select = (int) (Math.random() * types.length);
        Transition transition = new Transition(types[select]);
        transition.setTitle(names[select]);
        return transition;
    }

    /**
     * A negative result is read as an index into TransitionType values and marks the record
     * built-in; e.g. -3 selects values()[3]. A positive result is a filter id, which is stored.
     * Zero, or an index out of range, returns false.
     */
    public boolean initialize(TransitionInfo object) {
        int filterId = TemplateUtils.registeredTransition(object.getLocalPath());
        if (filterId < 0) {
            if (Math.abs(filterId) >= 0 && Math.abs(filterId) < TransitionType.values().length) {
                TransitionType tmp = TransitionType.values()[Math.abs(filterId)];
                object.setType(tmp);
                object.setBuiltIn();
                return true;
            }
        } else if (filterId > 0) {
            object.setCoreFilterId(filterId);
            add(object.getFile(), object.getCoreFilterId());
            return true;
        }
        return false;
    }

    /**
     * Starts from an empty map, then registers each json or glsl record so that later lookups hit
     * the cache.
     */
    public void initialize(Context context) {
        recycle();
        List<TransitionInfo> list = TransitionData.getInstance().queryAll();
        if (list != null && !list.isEmpty()) {
            TransitionInfo object;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                object = list.get(i);
                if (object.isJson() || object.isGlsl()) {
                    if (initialize(object)) {
                        add(object.getFile(), object.getCoreFilterId());
                    }
                }
            }
        }
    }

    /**
     * Does nothing for a null transition. A String tag is treated as a uri, and a
     * TransitionTagInfo tag carries the path and url saved by fixTransition.
     */
    public void recoverTransition(Context context, Transition transition) {
        if (transition != null) {
            int filterId = -1;
            Object tag = transition.getTag();
            if (tag instanceof String) {
                String uri = (String) tag;
                filterId = getFilterId(uri);
                if (filterId != -1) {
                    transition.setFilterId(filterId);
                } else {
                    // Only uris that start with "asset", in any case, are rebuilt, using the uri
                    // as both file and local path.
                    if (uri.toLowerCase(Locale.getDefault()).startsWith("asset")) {
                        transition.setFilterId(fixTransition(context, new TransitionInfo(uri, null, "transition", uri, 0)).getFilterId());
                    }
                }
            } else if (tag instanceof TransitionTagInfo) {
                TransitionTagInfo tagInfo = (TransitionTagInfo) tag;

                String filename = tagInfo.getPath();
                String uri = tagInfo.getUrl();
                filterId = getFilterId(uri);
                if (filterId == -1) {
                    // When no id is cached, fixTransition is run again. If it still yields -1, the
                    // restore falls back by the transition's current type.
                    filterId = fixTransition(context, new TransitionInfo(uri, null, transition.getTitle(), filename, 0)).getFilterId();
                    if (filterId != -1) {
                        transition.setFilterId(filterId);
                    } else {
                        TransitionType type = transition.getType();
                        if (type == TransitionType.TRANSITION_GRAY) {
                            transition.setGrayAlphaPath(tagInfo.getPath());
                        } else if (type == TransitionType.TRANSITION_PAG) {
                            transition.setGrayAlphaPath(tagInfo.getPath());
                        } else if (type == TransitionType.TRANSITION_CUSTOM_FILTER_ID) {

                            // Applies the same negative or positive result rule as
                            // initialize(TransitionInfo), but to the transition itself.
                            int id = TemplateUtils.registeredTransition(tagInfo.getPath());
                            if (id < 0) {

                                if (Math.abs(id) >= 0 && Math.abs(id) < TransitionType.values().length) {
                                    transition.setType(TransitionType.values()[Math.abs(id)]);
                                }

                            } else if (id > 0) {
                                transition.setFilterId(id);

                            }

                        }
                    }
                } else {
                    transition.setFilterId(filterId);
                }

            }
        }
    }

    public void recycle() {
        filterIds.clear();
    }
}
