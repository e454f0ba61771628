package enginestub;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in for the editing engine's native editor (libAlvaZa, not rebuilt): a Robolectric
 * shadow of EnhanceVideoEditor's native methods. Data sources are kept as handed over; an export
 * writes the output file from its inputs in the plainest way (the bytes of every media source file
 * of the added objects and their groups, one after another) and reports through the editor's own
 * postEventFromNative: EDITOR_MSG_INFO with save start, then save post with the result (0, or
 * RESULT_CORE_ERROR_WRITE_FILE / RESULT_CORE_ERROR_LOAD_VIDEO), while getSavingProgress counts to
 * 1000. A preview's asynchronous build reports the size and EDITOR_MSG_PREPARED; the duration is where
 * the added objects end on the timeline. While it plays, the playhead moves on with the clock
 * (SystemClock's uptime, which Robolectric advances as its loopers run) from where it started; at the
 * duration it stops there and reports EDITOR_MSG_PLAYBACK_COMPLETE, or starts again from 0 when
 * auto-repeat is on. Pause and stop keep the playhead where it is; a seek moves it (playing on from
 * there); a reset or a release puts it at 0. Nothing is rendered, played or encoded. Use with ShadowM
 * (see there).
 */
@Implements(value = EnhanceVideoEditor.class, isInAndroidSdk = false)
public class ShadowEnhanceVideoEditor {

    private static final int EDITOR_MSG_PREPARED = 1;
    private static final int EDITOR_MSG_PLAYBACK_COMPLETE = 2;
    private static final int EDITOR_MSG_SET_VIDEO_SIZE = 5;
    private static final int EDITOR_MSG_INFO = 200;
    private static final int MEDIA_INFO_EDITOR_SAVE_START = 101;
    private static final int MEDIA_INFO_EDITOR_SAVE_POST = 102;
    private static final int RESULT_CORE_ERROR_WRITE_FILE = -272;
    private static final int RESULT_CORE_ERROR_LOAD_VIDEO = -275;
    /** The engine's byte slot of an object's first media source path (M.BYTES_INDEX_MEDIA_SOURCE_PATH0). */
    private static final int BYTES_INDEX_MEDIA_SOURCE_PATH0 = 100;

    private static long nextContext = 1;

    @RealObject
    private EnhanceVideoEditor realEditor;

    private Object editorRef;
    private M root;
    private final List<M> sources = new ArrayList<>();
    private volatile int savingProgress;
    private volatile boolean playing;
    private volatile int position;
    /** The uptime at which playing (re)started from {@link #position}. */
    private long playedSince;
    private boolean autoRepeat;
    private final Handler clock = new Handler(Looper.getMainLooper());
    private final Runnable endCheck = this::checkEnd;

    @Implementation
    protected static void native_init(boolean bDebug, String encryptLogPath, String[] info,
                                      Object assets) {
    }

    @Implementation
    protected void native_setup(Object weakRef, Object rootMediaObj) {
        editorRef = weakRef;
        root = rootMediaObj instanceof M ? (M) rootMediaObj : null;
        // The editor drops its events while its native context is 0.
        synchronized (ShadowEnhanceVideoEditor.class) {
            ReflectionHelpers.setField(realEditor, "m_lNativeContext", nextContext++);
        }
    }

    @Implementation
    protected synchronized int native_addDataSource(M mediaObject) {
        sources.add(mediaObject);
        return 0;
    }

    @Implementation
    protected int native_build(int width, int height, int fps, int flags) {
        return 0;
    }

    /**
     * Prepares as the engine does for a preview: it reports the output size, then that it is
     * prepared (the playback view waits for EDITOR_MSG_PREPARED before it seeks, starts or
     * tells its listener).
     */
    @Implementation
    protected void native_buildAsync(int width, int height, int fps, int frameOffset,
                                     boolean bAutoPlayback) {
        postEvent(EDITOR_MSG_SET_VIDEO_SIZE, width, height);
        postEvent(EDITOR_MSG_PREPARED, 0, 0);
    }

    /** Playback renders nothing: the playhead moves on with the clock from where it is. */
    @Implementation
    protected synchronized void native_start() {
        if (!playing) {
            playing = true;
            playedSince = SystemClock.uptimeMillis();
            scheduleEndCheck();
        }
    }

    @Implementation
    protected synchronized void native_pause() {
        halt();
    }

    @Implementation
    protected synchronized void native_stop() {
        halt();
    }

    @Implementation
    protected synchronized int native_setAutoRepeat(boolean bAutoRepeat) {
        autoRepeat = bAutoRepeat;
        return 0;
    }

    /** The playhead goes where it is sent (the editor has clamped the time to the timeline). */
    @Implementation
    protected synchronized void native_seekTo(int time, int seekMode) {
        position = time;
        playedSince = SystemClock.uptimeMillis();
        if (playing) {
            scheduleEndCheck();
        }
    }

    @Implementation
    protected synchronized int native_getCurrentPosition() {
        if (!playing) {
            return position;
        }
        int now = position + (int) (SystemClock.uptimeMillis() - playedSince);
        int duration = native_getDuration();
        if (now < duration) {
            return now;
        }
        return autoRepeat && duration > 0 ? now % duration : duration;
    }

    /** Keeps the playhead where it is now and stops it moving. */
    private void halt() {
        if (playing) {
            position = native_getCurrentPosition();
            playing = false;
        }
        clock.removeCallbacks(endCheck);
    }

    /** Checks again when the playhead would reach the end of the timeline. */
    private void scheduleEndCheck() {
        clock.removeCallbacks(endCheck);
        int left = native_getDuration() - (position + (int) (SystemClock.uptimeMillis() - playedSince));
        clock.postDelayed(endCheck, Math.max(0, left));
    }

    /**
     * At the end of the timeline (which may have grown meanwhile): without auto-repeat the playhead
     * stops at the duration and the engine reports the playback complete; with it, playing goes on
     * from the start.
     */
    private void checkEnd() {
        synchronized (this) {
            if (!playing) {
                return;
            }
            int duration = native_getDuration();
            long played = SystemClock.uptimeMillis() - playedSince;
            if (position + played < duration) {
                scheduleEndCheck();
                return;
            }
            if (autoRepeat && duration > 0) {
                position = (int) ((position + played) % duration);
                playedSince = SystemClock.uptimeMillis();
                scheduleEndCheck();
                return;
            }
            position = duration;
            playing = false;
        }
        postEvent(EDITOR_MSG_PLAYBACK_COMPLETE, 0, 0);
    }

    @Implementation
    protected boolean native_isPlaying() {
        return playing;
    }

    @Implementation
    protected synchronized void native_release() {
        playing = false;
        clock.removeCallbacks(endCheck);
        position = 0;
        sources.clear();
        ReflectionHelpers.setField(realEditor, "m_lNativeContext", 0L);
    }

    @Implementation
    protected synchronized void native_reset() {
        playing = false;
        clock.removeCallbacks(endCheck);
        position = 0;
        sources.clear();
    }

    /** The timeline's length in ms: where the last of the added objects (or of a group's children) ends on it. */
    @Implementation
    protected synchronized int native_getDuration() {
        int end = 0;
        for (M m : sources) {
            end = Math.max(end, timelineEnd(m));
        }
        return end;
    }

    private static int timelineEnd(M m) {
        int end = m.getTimelineTo();
        if (m instanceof MGroup) {
            int childType = ReflectionHelpers.getStaticField(MGroup.class, "MO_ARRAY_INDEX_TYPE_CHILD_OBJECTS");
            for (long handle : ((ShadowM) Shadow.extract(m)).arrayOf(childType)) {
                M child = ShadowM.objectOf(handle);
                if (child != null && child != m) {
                    end = Math.max(end, timelineEnd(child));
                }
            }
        }
        return end;
    }

    @Implementation
    protected int native_getSavingProgress() {
        return savingProgress;
    }

    @Implementation
    protected int native_export(String szOutputVideoFilePath, String outputReverseVideoFilePath,
                                double pathFreeSpaceMB) {
        final List<String> paths = new ArrayList<>();
        synchronized (this) {
            if (root != null) {
                collectPaths(root, paths);
            }
            for (M m : sources) {
                collectPaths(m, paths);
            }
        }
        savingProgress = 0;
        Thread exporter = new Thread(() -> {
            post(MEDIA_INFO_EDITOR_SAVE_START, 0);
            int result = write(szOutputVideoFilePath, paths);
            savingProgress = 1000;
            post(MEDIA_INFO_EDITOR_SAVE_POST, result);
        }, "engine-export");
        exporter.start();
        return 0;
    }

    private int write(String output, List<String> paths) {
        if (paths.isEmpty()) {
            return RESULT_CORE_ERROR_LOAD_VIDEO;
        }
        try (OutputStream out = output.startsWith("content:")
                ? RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(Uri.parse(output))
                : new FileOutputStream(output)) {
            if (out == null) {
                return RESULT_CORE_ERROR_WRITE_FILE;
            }
            for (int i = 0; i < paths.size(); i++) {
                File in = new File(paths.get(i));
                if (!in.isFile()) {
                    return RESULT_CORE_ERROR_LOAD_VIDEO;
                }
                out.write(Files.readAllBytes(in.toPath()));
                savingProgress = 1000 * (i + 1) / (paths.size() + 1);
            }
        } catch (IOException e) {
            return RESULT_CORE_ERROR_WRITE_FILE;
        }
        return 0;
    }

    /** The object's own source file, then those of its children when it is a group. */
    private static void collectPaths(M m, List<String> paths) {
        ShadowM store = Shadow.extract(m);
        byte[] path = store.bytesOf(BYTES_INDEX_MEDIA_SOURCE_PATH0);
        if (path != null && path.length > 0) {
            String p = new String(path);
            if (!paths.contains(p)) {
                paths.add(p);
            }
        }
        if (m instanceof MGroup) {
            int childType = ReflectionHelpers.getStaticField(MGroup.class, "MO_ARRAY_INDEX_TYPE_CHILD_OBJECTS");
            for (long handle : store.arrayOf(childType)) {
                M child = ShadowM.objectOf(handle);
                if (child != null && child != m) {
                    collectPaths(child, paths);
                }
            }
        }
    }

    private void post(int info, int result) {
        postEvent(EDITOR_MSG_INFO, info, result);
    }

    private void postEvent(int what, int arg0, int arg1) {
        ReflectionHelpers.callStaticMethod(EnhanceVideoEditor.class, "postEventFromNative",
                ClassParameter.from(Object.class, editorRef),
                ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg0),
                ClassParameter.from(int.class, arg1),
                ClassParameter.from(Object.class, null));
    }
}
