package enginestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the editing engine's native library (libAlvaZa, not rebuilt; a native renderer): the
 * class set-up calls that EnhanceVideoEditor.initialize makes through SurfaceRenderer.initializeNative
 * (the renderer, its surface textures) and for the image reader. The native side caches its Java field
 * ids there; the Java side of this build keeps its state in Java, so there is nothing to set up.
 * EnhanceVideoEditor's own set-up call is in ShadowEnhanceVideoEditor.
 */
public final class ShadowEditorNatives {
    private ShadowEditorNatives() {
    }

    @Implements(className = "com.alvaza.internal.editor.SurfaceRenderer", isInAndroidSdk = false)
    public static class ShadowSurfaceRenderer {
        @Implementation
        protected static void native_init() {
        }
    }

    @Implements(className = "com.alvaza.internal.editor.ExSurfaceTexture", isInAndroidSdk = false)
    public static class ShadowExSurfaceTexture {
        @Implementation
        protected static void native_init() {
        }
    }

    @Implements(className = "com.alvaza.base.ireader.ExImageReader", isInAndroidSdk = false)
    public static class ShadowExImageReader {
        @Implementation
        protected static void native_init() {
        }
    }
}
