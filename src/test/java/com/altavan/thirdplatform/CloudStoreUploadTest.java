/*
 * Writes a 200,000-byte source file of seeded random bytes, points uploads at a temporary folder
 * through the s3.local.dir system property, and runs CloudStoreManager's upload observable until
 * it ends, idling the main looper meanwhile. setUp initialises MMKV before any AppConfigKeeper
 * call. The success test stores both AWS keys and then checks several results: the copy under
 * bucket/folder/key must match the source byte for byte, a task id must have been reported, and
 * the last progress value must be 1.0. The refusal test removes the key id and expects an error
 * and no stored file.
 */
package com.altavan.thirdplatform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.altavan.commlib.keeper.AppConfigKeeper;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An upload through CloudStoreManager stores the file in the S3 replacement's folder on this
 * machine, under bucket/folder/key; without the account's AWS key it is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"com.tencent.mmkv", "com.altavan.thirdplatform"})
public class CloudStoreUploadTest {

    // TemporaryFolder deletes the s3 folder and the source after each test, so files stored by one
    // test never reach the next.
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File source;

    @Before
    public void setUp() throws Exception {
        // tearDown clears this property so later test classes are not pointed at a folder that has
        // been deleted.
        System.setProperty("s3.local.dir", folder.newFolder("s3").getPath());
        MMKV.initialize(RuntimeEnvironment.getApplication());
        source = folder.newFile("clip.mp4");
        byte[] bytes = new byte[200_000];
        // The fixed seed 7 gives the same bytes on every run, so a failing comparison can be
        // repeated.
        new Random(7).nextBytes(bytes);
        Files.write(source.toPath(), bytes);
    }

    @After
    public void tearDown() {
        System.clearProperty("s3.local.dir");
    }

    // Polls for up to 10 seconds, idling the main looper on each turn so callbacks posted to it
    // run, and fails if done was never set.
    private void await(AtomicBoolean done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.get());
    }

    @Test
    public void uploadStoresTheFile() throws Exception {
        AppConfigKeeper.instance.putString("AWS_KEY", "key-id");
        AppConfigKeeper.instance.putString("AWS_SECRET_KEY", "secret");
        CloudStoreManager manager = new CloudStoreManager(RuntimeEnvironment.getApplication());
        String key = CloudStoreManager.generateObjectKey("mp4");
        AtomicInteger taskId = new AtomicInteger(-1);
        List<Float> progress = new ArrayList<>();
        AtomicBoolean done = new AtomicBoolean();

        // taskId starts at -1 so the later check proves the callback replaced it. Both the error
        // and the completion handlers set done, so a failed upload still ends the wait and then
        // fails on the file checks.
        manager.upload(-1, key, CloudStoreManager.videoFolder, source, taskId::set)
                .subscribe(progress::add, e -> done.set(true), () -> done.set(true));
        await(done);

        File stored = new File(System.getProperty("s3.local.dir"),
                CloudStoreManager.bucketName + "/" + CloudStoreManager.videoFolder + "/" + key);
        assertTrue(stored.exists());
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(stored.toPath()));
        assertTrue(taskId.get() != -1);
        // The last emitted progress must be exactly 1.0, with zero tolerance.
        assertEquals(1.0f, progress.get(progress.size() - 1), 0f);
    }

    @Test
    public void uploadWithoutKeyIsRefused() throws Exception {
        // Only AWS_KEY is removed, so the test shows that its absence alone produces the error,
        // whatever the secret holds.
        AppConfigKeeper.instance.remove("AWS_KEY");
        CloudStoreManager manager = new CloudStoreManager(RuntimeEnvironment.getApplication());
        AtomicReference<Throwable> error = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();

        manager.upload(-1, "a.jpg", CloudStoreManager.pictureFolder, source, id -> { })
                .subscribe(p -> { }, e -> { error.set(e); done.set(true); }, () -> done.set(true));
        await(done);

        assertNotNull(error.get());
        // The refused object must not appear under the picture folder.
        assertFalse(new File(System.getProperty("s3.local.dir"),
                CloudStoreManager.bucketName + "/" + CloudStoreManager.pictureFolder + "/a.jpg").exists());
    }
}
