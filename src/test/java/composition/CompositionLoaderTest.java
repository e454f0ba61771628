/*
 * Tests that CompositionLoader reads a JSON animation template into a Composition, and that a
 * broken template returns no composition. The passing case checks its size, duration, image
 * assets, precomp layers and keyframes. The failing case checks that the result carries an
 * exception. It runs under Robolectric with a plain Application.
 */
package composition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import imagelayer.LayerData;
import keyframe.Keyframe;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CompositionLoaderTest {

    /**
     * With fr 25 and op 100, 100 frames at 25 per second give the 4000 ms checked below; the top
     * layer's refId "comp_0" points into the assets.
     */
    private static final String TEMPLATE = "{\"w\":720,\"h\":1280,\"fr\":25,\"ip\":0,\"op\":100,"
            + "\"assets\":[{\"id\":\"image_0\",\"w\":400,\"h\":300,\"u\":\"images/\",\"p\":\"img_0.png\"},"
            + "{\"id\":\"comp_0\",\"layers\":[{\"ty\":2,\"nm\":\"ReplaceableText1\",\"refId\":\"image_0\",\"ip\":10,\"op\":60}]}],"
            + "\"layers\":[{\"ty\":0,\"nm\":\"group\",\"refId\":\"comp_0\",\"ip\":0,\"op\":100,\"st\":5,"
            + "\"ks\":{\"p\":{\"a\":1,\"k\":[{\"t\":0},{\"t\":20},{\"t\":40}]},\"s\":{\"a\":0,\"k\":[100,100]}}}]}";

    private static CompositionLoader.Result load(String json) {
        // Parses the string as a UTF-8 stream; each test goes through this one helper.
        return CompositionLoader.parse(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), null);
    }

    @Test
    public void templateIsReadWithItsAssetsPrecompsAndLayerTimes() {
        Composition composition = load(TEMPLATE).getResult();
        assertNotNull(composition);
        assertEquals(720, composition.getBounds().width());
        assertEquals(4000f, composition.getDurationMs(), 0.01f);
        assertEquals(400, composition.getResources().get("image_0").getWidth());

        LayerData group = composition.getLayers().get(0);
        assertEquals(LayerData.LayerType.PRE_COMP, group.getLayerType());
        assertEquals(5f, group.getStartFrame(), 0f);
        List<Keyframe> position = group.getProperties().getPosition().getKeyframes();
        assertEquals(3, position.size());
        // Position keyframes at t 0, 20 and 40: the first one ends where the next begins, at frame
        // 20.
        assertEquals(20f, position.get(0).endFrame, 0f);
        // Scale has "a":0, so it is not animated and gets no keyframes.
        assertEquals(0, group.getProperties().getScale().getKeyframes().size());

        // Looks up the precomp's own layers through the group's refId, "comp_0".
        LayerData text = composition.findLayers(group.getRefId()).get(0);
        assertEquals(LayerData.LayerType.IMAGE, text.getLayerType());
        List<Keyframe> visibility = text.getKeyframes();
        // The image layer's ip 10 and op 60 become visibility keyframes: the first has progress 0,
        // and the second runs from 10 to 60 at progress 1.
        assertEquals(3, visibility.size());
        assertEquals(0f, visibility.get(0).progress, 0f);
        assertEquals(10f, visibility.get(1).startFrame, 0f);
        assertEquals(60f, visibility.get(1).endFrame, 0f);
        assertEquals(1f, visibility.get(1).progress, 0f);
    }

    @Test
    public void brokenTemplateGivesNoCompositionAndTheFailure() {
        // The JSON is cut off, so parsing fails; the failure is returned in the result.
        CompositionLoader.Result result = load("{\"w\":720,");
        assertNull(result.getResult());
        assertNotNull(result.getException());
    }
}
