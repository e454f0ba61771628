/*
 * Builds a preview helper on a main-looper handler, creates a particle effect through its text
 * layer, seeks that layer and reads the effect's progress.
 */
package com.alvaza.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.AlvaZa;
import com.alvaza.models.Particle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The camera preview's particle layers (ParticleEffectManager, package-private, hence this
 * package): each frame seeks them to the preview time, which moves the effect along its duration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.alvaza.recordersandbox", "com.alvaza"})
public class RecorderParticleTest {

    @Test
    public void aParticleOnThePreviewMovesOnWithTheTime() {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.setLoadLibraryMode(AlvaZa.LoadLibraryMode.External);
        assertTrue(com.pelvovik.api.SdkEntry.initialize(app, "key", "secret", null));
        // The first two arguments are null; only the main-looper handler is passed.
        RecorderPreviewUtil preview = new RecorderPreviewUtil(null, null, new Handler(Looper.getMainLooper()));
        Particle particle = new Particle();
        // With a 2 s duration, a seek to 1000 ms is halfway: 1000 / 2000 = 0.5, the progress
        // expected below.
        particle.setActualDuration(2);
        ParticleEffectObject effect = (ParticleEffectObject) preview.getTextLayer().createEffect(particle);

        preview.getTextLayer().seekAll(1000);

        assertEquals(0.5f, effect.getEffectModel().getProgress(), 1e-6f);
    }
}
