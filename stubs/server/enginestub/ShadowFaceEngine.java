package enginestub;

import com.alvaza.AlvaZaEffectHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the SDK's face engine (libAlvaZaEffect, not rebuilt; face landmarks, beauty and face
 * stickers on the GPU): the library "loads" (AlvaZaEffectHelper.loadLibrary sets its flag as after a
 * successful System.loadLibrary), AIEffect's engine set-up succeeds, and each Face gets a handle
 * and accepts its options. Nothing is detected and nothing is drawn: the engine's other calls are
 * the no-ops that {@code instrumentedPackages = "com.alvaza"} makes of them (no faces, frames pass
 * through unchanged). Registered in robolectric.properties for the tests and the start command.
 */
public final class ShadowFaceEngine {
    private static final AtomicLong nextHandle = new AtomicLong(1);

    private ShadowFaceEngine() {
    }

    @Implements(value = AlvaZaEffectHelper.class, isInAndroidSdk = false)
    public static class ShadowEffectLibrary {
        @Implementation
        protected static void loadLibrary() {
            AlvaZaEffectHelper.sLibraryLoaded = true;
        }
    }

    @Implements(className = "com.alvaza.infer.AIEffect", isInAndroidSdk = false)
    public static class ShadowAIEffect {
        @Implementation
        protected static boolean nativeInitialize(android.content.Context context, String dirs, boolean isVideo) {
            return true;
        }
    }

    @Implements(className = "com.alvaza.infer.internal.face.Face", isInAndroidSdk = false)
    public static class ShadowFace {
        @Implementation
        protected static void nativeInit() {
        }

        @Implementation
        protected static long nativeCreate(Object faceThis) {
            return nextHandle.getAndIncrement();
        }

        @Implementation
        protected static boolean nativeInitialize(long nativeContext, byte[] data) {
            return true;
        }
    }
}
