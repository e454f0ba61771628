package com.pelvovik.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvaza.models.Scene;
import com.pelvovik.activity.lite.activity.EditLiteActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.EditLiteContract;
import com.pelvovik.contracts.ShortVideoInfo;
import com.pelvovik.edit.EditorStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import enginestub.ShadowEngineMediaInfo;
import enginestub.ShadowFaceEngine;
import enginestub.ShadowM;
import res.ResServer;
import start.Host;

/**
 * The lite editor. Its entry, EditLiteContract, is refused by the editor SDK's licence check
 * (SdkEntry.appKeyIsInvalid) from the start; behind it the test starts the screen with the Intent
 * the contract builds there (EditLiteActivity.newIntent with the ShortVideoInfo).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.pelvovik.lite.sandbox", "com.alvaza"},
        shadows = {ShadowM.class, ShadowEngineMediaInfo.class, ShadowFaceEngine.ShadowEffectLibrary.class,
                ShadowFaceEngine.ShadowAIEffect.class, ShadowFaceEngine.ShadowFace.class})
public class LiteEditorTest {
    private ResServer res;

    @After
    public void tearDown() {
        res.stop();
    }

    @Test
    public void videoOpensInTheLiteEditor() throws Exception {
        Host host = new Host();
        res = EditorStart.signedIn();
        String path = EditorStart.addVideo(host.application(), "ride.mp4", 5000);
        EditorStart.startApp(host);

        // The licence check refuses the contract's Intent from the start.
        assertTrue(SdkEntry.appKeyIsInvalid(host.application()));
        assertEquals(null, new EditLiteContract().createIntent(host.application(), new ShortVideoInfo(path, null, -1, null)));

        host.startActivity(EditLiteActivity.newIntent(host.application(), new ShortVideoInfo(path, null, -1, null)));
        host.settle(2000);
        EditLiteActivity lite = (EditLiteActivity) host.top();
        List<?> scenes = lite.getSceneList();
        assertEquals(1, scenes.size());
        System.out.println("LITE screen: " + host.screen());
    }
}
