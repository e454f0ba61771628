package enginestub;

import com.welnelin.utils.NativeUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for loading the screen recorder's native libraries (VEBase, AlvaZa, ScreenRecorder, not
 * part of this build): NativeUtil.loadNativeLibraries returns as after successful System.loadLibrary
 * calls; the engine's calls are the Java stand-ins that the host loads. Registered in
 * robolectric.properties (with instrumentedPackages com.welnelin.utils).
 */
@Implements(value = NativeUtil.class, isInAndroidSdk = false)
public class ShadowScreenRecorderLibraries {
    @Implementation
    protected static void loadNativeLibraries() {
    }
}
