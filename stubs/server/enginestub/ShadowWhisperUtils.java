package enginestub;

import com.pelvovik.whisper.WhisperUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for loading the on-device speech recogniser's native library (libwhisper, not part of
 * this build): WhisperUtils.loadNativeLibrary returns as after a successful System.loadLibrary. The
 * library's calls are the stand-in com.pelvovik.whisper.WhisperLib (stubs/java), which loads no
 * model. Registered in robolectric.properties (with instrumentedPackages com.pelvovik.whisper).
 */
@Implements(value = WhisperUtils.class, isInAndroidSdk = false)
public class ShadowWhisperUtils {
    @Implementation
    protected static void loadNativeLibrary() {
    }
}
