package enginestub;

import com.alvaza.internal.editor.modal.M;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Host stand-in for the editing engine's native media objects (libAlvaZa, not rebuilt): a
 * Robolectric shadow of M's native methods that keeps each object's values in a plain store keyed
 * by the engine's type numbers, and hands out a handle per object. The engine's rendering is not
 * reproduced. Registered with the editor's stand-in in robolectric.properties for the tests and the
 * start command; a test's instrumentedPackages "com.alvaza" makes every other native method of the
 * SDK a no-op that returns its default.
 */
@Implements(value = M.class, isInAndroidSdk = false)
public class ShadowM {

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, M> objects = new ConcurrentHashMap<>();

    @RealObject
    private M realM;

    private final Map<Integer, Object> values = new HashMap<>();
    private final Map<Integer, List<Long>> arrays = new HashMap<>();

    @Resetter
    public static void reset() {
        objects.clear();
    }

    /** The object a handle stands for, or null. */
    public static M objectOf(long handle) {
        return objects.get(handle);
    }

    @Implementation
    protected static void native_init() {
    }

    private void attach() {
        long handle = nextHandle.getAndIncrement();
        ReflectionHelpers.setField(M.class, realM, "m_lNativeHandle", handle);
        objects.put(handle, realM);
    }

    @Implementation
    protected void native_setup_t(int objectType) {
        attach();
        values.put(0, objectType);
    }

    @Implementation
    protected void native_setup(M src) {
        attach();
        ShadowM from = org.robolectric.shadow.api.Shadow.extract(src);
        synchronized (from) {
            values.putAll(from.values);
            for (Map.Entry<Integer, List<Long>> e : from.arrays.entrySet()) {
                arrays.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
        }
    }

    @Implementation
    protected synchronized void native_finalize() {
        objects.remove(realM.getNativeHandle());
        ReflectionHelpers.setField(M.class, realM, "m_lNativeHandle", 0L);
        values.clear();
        arrays.clear();
    }

    @Implementation
    protected synchronized int native_reset(int level) {
        Object type = values.get(0);
        values.clear();
        arrays.clear();
        if (type != null) {
            values.put(0, type);
        }
        return 1;
    }

    @Implementation
    protected synchronized int native_getInteger(int type) {
        Object v = values.get(type);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    @Implementation
    protected synchronized void native_setData(int type, int data) {
        values.put(type, data);
    }

    @Implementation
    protected synchronized int native_setData(int type, long data) {
        values.put(type, data);
        return 0;
    }

    @Implementation
    protected synchronized long native_getLong(int type) {
        Object v = values.get(type);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    @Implementation
    protected synchronized int native_setData(int type, byte[] data) {
        // A label asked to measure now (LabelObject's BYTES_INDEX_SEO_TEXT_MEASURE_IMMEDIATELY) reports
        // its status as the engine does once it has laid the text out: on the main thread, to the
        // receivers of its LabelStatusUpdatedIntent.
        if (type == 0x100002 && realM instanceof com.alvaza.internal.editor.modal.LabelObject) {
            M label = realM;
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                label.onStatusUpdated();
                timeline.BroadcastHub.getInstance().sendBroadcast(
                        new com.alvaza.models.internal.LabelStatusUpdatedIntent().bindLabel(label));
            });
        }
        if (data == null) {
            values.remove(type);
        } else {
            values.put(type, data.clone());
        }
        return 0;
    }

    @Implementation
    protected synchronized byte[] native_getByteArray(int type) {
        // A label hands the engine its text under 65543 and reads back, under the same number,
        // what the engine's text layout measured (lines, rects, render sizes). No layout runs
        // here, so there is nothing to read back: the label keeps the sizes it set.
        if (type == 65543 && realM instanceof com.alvaza.internal.editor.modal.LabelObject) {
            return null;
        }
        // A PAG object's replaceable texts (69632 + index) are the texts of its file, as the PAG
        // renderer reads them (PagFile), until the app replaces one.
        if (type >= 69632 && type < 73728 && !values.containsKey(type)
                && realM instanceof com.alvaza.internal.editor.modal.PAGObject) {
            PagFile pag = PagFile.read(realM.getMediaFilePath());
            if (pag != null && type - 69632 < pag.texts.size()) {
                com.alvaza.internal.editor.modal.PAGObject.ReplaceableText text =
                        new com.alvaza.internal.editor.modal.PAGObject.ReplaceableText();
                text.text = pag.texts.get(type - 69632);
                ((com.alvaza.internal.editor.modal.PAGObject) realM).replaceText(type - 69632, text);
            }
        }
        Object v = values.get(type);
        return v instanceof byte[] ? ((byte[]) v).clone() : null;
    }

    /** An index of -1 appends. */
    @Implementation
    protected synchronized void native_setArrayData(int type, int index, long data) {
        List<Long> list = arrays.computeIfAbsent(type, t -> new ArrayList<>());
        if (index < 0 || index >= list.size()) {
            list.add(data);
        } else {
            list.set(index, data);
        }
    }

    @Implementation
    protected synchronized long native_getArrayData(int type, int index) {
        List<Long> list = arrays.get(type);
        return list == null || index < 0 || index >= list.size() ? 0 : list.get(index);
    }

    @Implementation
    protected synchronized int native_getArrayDataSize(int type) {
        List<Long> list = arrays.get(type);
        return list == null ? 0 : list.size();
    }

    @Implementation
    protected synchronized int native_removeArrayData(int type) {
        List<Long> list = arrays.remove(type);
        return list == null ? 0 : list.size();
    }

    @Implementation
    protected Object native_applyFeature(int type, long para1, long para2, Object para3) {
        return null;
    }

    /** The values of an array type, for the editor stand-in. */
    synchronized List<Long> arrayOf(int type) {
        List<Long> list = arrays.get(type);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    synchronized byte[] bytesOf(int type) {
        Object v = values.get(type);
        return v instanceof byte[] ? (byte[]) v : null;
    }
}
