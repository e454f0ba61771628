/*
 * Parses tab-separated point-track text into MorphInfo objects and caches each result under the
 * string it came from. The two parsing methods get the text in different ways: the Uri variant
 * opens a content stream and reads it with readText, and the String variant reads a file through
 * PathUtils. Both pass the text to parseInfo and store only non-null results in infoCache, so a
 * later call with the same key skips reading entirely. parseInfo takes fps, width and height from
 * labelled header fields, then treats the last four sections after each "Frame\tX pixels\tY
 * pixels" header as the four point tracks, and parsePoint reads each row. recycle empties the
 * cache.
 */
package com.pelvovik.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvovik.model.MorphInfo;
import com.pelvovik.utils.PathUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

public class MorphManager {

    /**
     * Raw map from a uri or path string to its parsed MorphInfo; only the parsing methods add to
     * it, and it is accessed without locking.
     */
    public final HashMap infoCache = new HashMap();

    public MorphManager() {
    }


    public static volatile MorphManager instance = null;

    /**
     * Lazily creates the shared instance; the volatile field and the second null check inside the
     * lock make concurrent first calls create only one object.
     */
    public static MorphManager getInstance() {
        if (instance == null) {
            synchronized (MorphManager.class) {
                if (instance == null) {
                    instance = new MorphManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads x and y from the last two tab-separated columns, so leading columns such as the frame
     * number are ignored; e.g. "12\t100.5\t200" gives (100.5, 200). Rows with fewer than three
     * columns or non-numeric values give null.
     */
    public final MorphInfo.Point parsePoint(String point) {
        String[] items = point.split("\t");
        if (items.length >= 3) {
            try {
                return new MorphInfo.Point(Float.parseFloat(items[items.length - 2]),
                        Float.parseFloat(items[items.length - 1]));
            } catch (NumberFormatException exp) {
                return null;
            }
        }
        return null;
    }

    public final MorphInfo parseInfo(String content) {
        MorphInfo morphInfo = null;

        final String FPS = "Units Per Second\t";
        final String WIDTH = "Source Width\t";
        final String HEIGHT = "Source Height\t";
        final String PAR = "Source Pixel Aspect Ratio";
        final String FRAME = "Frame\tX pixels\tY pixels";

        //fps
        int fpsStart = content.indexOf(FPS) + FPS.length();
        // Each header value is the text between the end of one label and the start of the next, so
        // the labels must appear in the order fps, width, height, aspect ratio; bad positions make
        // substring throw, which is caught below and returns null.
        int fpsEnd = content.indexOf(WIDTH);
        //width
        int widthStart = fpsEnd + WIDTH.length();
        int widthEnd = content.indexOf(HEIGHT);
        //height
        int heightStart = widthEnd + HEIGHT.length();
        int heightEnd = content.indexOf(PAR);

        // The split gives the preamble followed by one section per track, so at least five pieces
        // are needed; only the last four are used, and any earlier tracks are ignored.
        String[] items = content.split(FRAME);

        if (items.length < 5) {
            return null;
        }

        try {
            float fps = Float.parseFloat(content.substring(fpsStart, fpsEnd).trim());
            int width = Integer.parseInt(content.substring(widthStart, widthEnd).trim());
            int height = Integer.parseInt(content.substring(heightStart, heightEnd).trim());
            // The last four sections are taken as left-top, right-top, left-bottom and
            // right-bottom, in that order.
            String[] leftTopRows = items[items.length - 4].trim().split("\n");
            String[] rightTopRows = items[items.length - 3].trim().split("\n");
            String[] leftBottomRows = items[items.length - 2].trim().split("\n");
            String[] rightBottomRows = items[items.length - 1].trim().split("\n");

            morphInfo = new MorphInfo();
            // Truncates fps and clamps it to 20..30 before storing it; e.g. 29.97 becomes 29, 60
            // becomes 30 and 12 becomes 20. Frame times below still divide by the unclamped fps.
            morphInfo.setFps(Math.max(20, Math.min(30, (int) fps)));
            morphInfo.setSize(width, height);

            ArrayList<MorphInfo.Frame> frames = new ArrayList<>();
            // -1 marks "no frame time seen yet"; realTime starts at 1, so the reported duration is
            // never below one second.
            float firstFrameTime = -1;
            float realTime = 1;
            // Uses the shortest track so that index i exists in all four row arrays.
            int pointCount = Math.min(Math.min(leftTopRows.length, rightTopRows.length), Math.min(leftBottomRows.length, rightBottomRows.length));
            for (int i = 0; i < pointCount; i++) {
                float time;
                try {
                    // The frame number is the third column from the end of the left-top row. The
                    // first row that parses sets the base time, even if its points fail to parse
                    // later.
                    String[] times = leftTopRows[i].split("\t");
                    if (times.length < 3) {
                        continue;
                    }
                    time = Float.parseFloat(times[times.length - 3]);
                    if (firstFrameTime < 0) {
                        firstFrameTime = time;
                    }
                } catch (Exception exp) {
                    continue;
                }

                MorphInfo.Point leftTop = parsePoint(leftTopRows[i]);
                MorphInfo.Point rightTop = parsePoint(rightTopRows[i]);
                MorphInfo.Point leftBottom = parsePoint(leftBottomRows[i]);
                MorphInfo.Point rightBottom = parsePoint(rightBottomRows[i]);

                if (leftTop != null && rightTop != null && leftBottom != null && rightBottom != null) {
                    // Converts to seconds relative to the first frame; e.g. frame 48 with base
                    // frame 0 at 24 fps gives 2.0.
                    time = (time - firstFrameTime) / fps;
                    // rightBottom goes before leftBottom. Keep this argument order when changing the Frame
                    // constructor.
                    frames.add(new MorphInfo.Frame(time, leftTop, rightTop, rightBottom, leftBottom));
                    // Duration is the latest frame time kept, or 1 if every frame ends earlier.
                    realTime = Math.max(realTime, time);
                }

            }
            morphInfo.setDuration(realTime);
            morphInfo.setFrames(frames);


        } catch (NumberFormatException | IndexOutOfBoundsException exp) {
            // Any header parse failure discards the whole result, including frames already built.
            return null;
        }

        return morphInfo;
    }

    /**
     * Reads the whole stream as UTF-8, joins the lines with "\n" and trims the ends. Returns null
     * for a null stream or on any read error. The finally block closes the readers and the stream
     * whether or not reading succeeded.
     */
    public final String readText(InputStream inputStream) {
        if (inputStream != null) {
            InputStreamReader inputStreamReader = null;
            BufferedReader reader = null;

            try {
                inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                reader = new BufferedReader(inputStreamReader);

                StringBuilder builder = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                inputStreamReader.close();
                reader.close();
                return builder.toString().trim();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return null;
    }

    /**
     * A cache hit returns at once. Otherwise any failure, including one while opening the Uri,
     * gives null. Failed parses are not cached, so the next call reads the source again.
     */
    public MorphInfo parsing(Context context, Uri uri) {
        MorphInfo morphInfo =
                (MorphInfo) infoCache.get(uri.toString());
        if (morphInfo != null) {
            return morphInfo;
        }
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            morphInfo = null;
            String content = readText(inputStream);
            // TextUtils.isEmpty already returns true for null, so the second check never changes
            // the outcome.
            if (!TextUtils.isEmpty(content) && content != null) {
                morphInfo = parseInfo(content);
                if (morphInfo != null) {
                    infoCache.put(uri.toString(), morphInfo);
                }
                return morphInfo;
            }
        } catch (Exception e) {

        }
        return null;
    }


    /**
     * The cache key here is the raw string, while the Uri variant uses uri.toString(); a path and
     * its Uri form therefore get separate entries.
     */
    public MorphInfo parsing(Context context, String uri) {
        MorphInfo morphInfo =
                (MorphInfo) infoCache.get(uri);
        if (morphInfo != null) {
            return morphInfo;
        }
        morphInfo = null;
        String content = PathUtils.readTextFile(uri, null);
        if (!TextUtils.isEmpty(content) && content != null) {
            morphInfo = parseInfo(content);
            if (morphInfo != null) {
                infoCache.put(uri, morphInfo);
            }
        }
        return morphInfo;

    }

    /**
     * Drops every cached result, so the next parsing call reads and parses again.
     */
    public void recycle() {
        infoCache.clear();
    }
}
