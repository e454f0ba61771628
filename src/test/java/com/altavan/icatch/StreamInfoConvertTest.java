/*
 * Checks StreamInfoConvert.convert against stream descriptors of the form codec, then "?", then
 * key=value pairs joined by "&". Readable input gives the codec and numbers, a missing FPS falls
 * back to the default rate, and malformed input gives null.
 */
package com.altavan.icatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The live-stream descriptor that IcatchProtocol builds, read back into the stream's codec, size,
 * bitrate and frame rate.
 */
public class StreamInfoConvertTest {

    @Test
    public void descriptorWithFrameRateGivesAllValues() {
        // The trailing "&" must be tolerated.
        StreamInfo info = StreamInfoConvert.convert("MJPG?W=640&H=480&BR=5000&FPS=25&");
        assertEquals("MJPG", info.codec);
        assertEquals(640, info.width);
        assertEquals(480, info.height);
        assertEquals(5000, info.bitrate);
        assertEquals(25, info.frameRate);
    }

    @Test
    public void descriptorWithoutFrameRateTakesTheDefault() {
        StreamInfo info = StreamInfoConvert.convert("H264?W=1280&H=720&BR=5000");
        assertEquals("H264", info.codec);
        assertEquals(StreamInfoConvert.DEFAULT_FRAME_RATE, info.frameRate);
    }

    @Test
    public void unreadableDescriptorGivesNull() {
        // With no "?" there are no values to read, so convert gives null.
        assertNull(StreamInfoConvert.convert("H264"));
        // A width that is not a number makes convert give null.
        assertNull(StreamInfoConvert.convert("H264?W=wide&H=720"));
        // W and H are absent here, so convert gives null even though BR is present.
        assertNull(StreamInfoConvert.convert("H264?BR=5000"));
    }
}
