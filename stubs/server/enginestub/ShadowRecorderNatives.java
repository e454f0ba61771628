package enginestub;

import com.alvaza.recorder.RecorderPreviewUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine recorder's native library (not served; a native renderer): the class set-up
 * calls that RecorderManager.initSdk makes. The native side caches its Java field ids there; the Java
 * stand-ins of this build keep their state in Java, so there is nothing to set up.
 */
public final class ShadowRecorderNatives {
    private ShadowRecorderNatives() {
    }

    @Implements(RecorderPreviewUtil.class)
    public static class ShadowRecorderPreviewUtil {
        @Implementation
        protected static void native_init() {
        }
    }

    @Implements(className = "com.alvaza.recorder.Recorder")
    public static class ShadowRecorder {
        @Implementation
        protected static void native_init() {
        }
    }

    @Implements(className = "com.alvaza.recorder.RecordMediaPlayer")
    public static class ShadowRecordMediaPlayer {
        @Implementation
        protected static void native_init() {
        }
    }
}
