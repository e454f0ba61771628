/*
 * Parses SRT-style subtitle text into a list of timed TextNode cues and holds a separate
 * charset-detection helper. loadSubtitles opens either an app asset or a file and hands the stream
 * to parseSubtitles. parseSubtitles reads line by line: a timing line starts a new cue, the
 * following text lines are collected, and a blank line or the end of input hands the cue to
 * appendSubtitleNode. appendSubtitleNode decides whether the cue is kept and how its text is set,
 * calling applyFontTag for text wrapped in a font tag. parseTimeToMillis converts each side of a
 * timing line.
 */
package com.pelvovik.asr.internal;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.model.TextNode;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.AutoWrapHelper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.universalchardet.UniversalDetector;

public class Util {
    /**
     * Splits off the part after the first '.' or ',' and reads the rest as h:m:s or m:s. The
     * digits after the separator are added as a millisecond count exactly as written. Example:
     * "00:01:02,500" gives 0 + 60000 + 2000 + 500 = 62500, and "01:30.250" gives 90000 + 250 =
     * 90250. A whole part with any other number of colon fields adds nothing. A non-numeric field
     * throws NumberFormatException.
     */
    public static double parseTimeToMillis(String timeCode) {
        String[] split = Pattern.compile("[.,]").split(timeCode);
        double millis = 0;
        String[] times = split[0].split(":");
        // 00:30:53 时:分:秒
        if (times.length == 3) {
            for (int i = 0; i < times.length; i++) {
                if (i == 0) {
                    millis += Double.valueOf(times[i]) * 60 * 60 * 1000;
                } else if (i == 1) {
                    millis += Double.valueOf(times[i]) * 60 * 1000;
                } else if (i == 2) {
                    millis += Double.valueOf(times[i]) * 1000;
                }
            }
        } else if (times.length == 2) { // 00:30 分:秒
            for (int i = 0; i < times.length; i++) {
                if (i == 0) {
                    millis += Double.valueOf(times[i]) * 60 * 1000;
                } else if (i == 1) {
                    millis += Double.valueOf(times[i]) * 1000;
                }
            }
        }
        // The fraction is added only when there is exactly one separator; "1.2.3" splits into
        // three parts, so no fraction is added.
        if (split.length == 2) {
            millis += Double.valueOf(split[1]);
        }

        return millis;
    }

    /**
     * Matches '#' followed by 6 to 8 hex digits; applyFontTag takes the leftmost match.
     */
    public static final Pattern colorPattern = Pattern.compile("#[0-9A-Fa-f]{6,8}");
    /**
     * Greedy, so it spans from the first '>' to the last '<' in the text.
     */
    public static final Pattern tagPattern = Pattern.compile(">.*<");

    /**
     * Adds the node only if begin is at least 0, end is after begin and some text was collected.
     * Text that does not both start with "<font" and end with "</font>" goes through
     * AutoWrapHelper.wrapText and is kept. Font-wrapped text skips that wrapping and is kept only
     * if applyFontTag finds both a colour and tag content.
     */
    public static void appendSubtitleNode(
            TextNode node, StringBuffer text, List<TextNode> TextNodes) {
        if (node.getBegin() >= 0 && node.getEnd() > node.getBegin()) {
            if (text.length() > 0) {
                String textValue = text.toString();
                if (!textValue.startsWith("<font")
                        || !textValue.endsWith("</font>")) {
                    node.setText(AutoWrapHelper.wrapText(textValue));
                    TextNodes.add(node);
                } else if (applyFontTag(textValue, node)) {
                    TextNodes.add(node);
                }
            }
        }
    }

    /**
     * Example: for `<font color="#FF0000">Hi</font>` the colour is "#FF0000", and the tag match
     * ">Hi<" is trimmed to "Hi". Both matches are checked before anything is set, so on false the
     * node is left unchanged. Because tagPattern is greedy, any inner markup between the first '>'
     * and the last '<' stays in the text.
     */
    public static boolean applyFontTag(String textValue, TextNode node) {
        Matcher colorMatcher = colorPattern.matcher(textValue);
        Matcher textMatcher = tagPattern.matcher(textValue);
        if (!colorMatcher.find() || !textMatcher.find()) {
            return false;
        }
        node.setColor(colorMatcher.group(0));
        String text = textMatcher.group(0);
        text = text.substring(1, text.length() - 1);
        node.setText(text);
        return true;
    }

    /**
     * Feeds the stream in 4096-byte chunks until it ends or the detector is done, then returns the
     * detected charset name. It returns null when the stream is null, when nothing was detected or
     * when reading throws. The stream is left open and already read, so the caller needs a fresh
     * stream to parse the content.
     */
    public static String detectCharset(final InputStream stream) {
        if (stream == null)
            return null;
        String charset = null;
        try {
            UniversalDetector detector = new UniversalDetector(null);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) > 0
                    && !detector.isDone()) {
                detector.handleData(buffer, 0, read);
            }
            detector.dataEnd();
            charset = detector.getDetectedCharset();
            // The result has already been copied into charset, so resetting here does not lose it.
            detector.reset();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return charset;
    }

    public static List<TextNode> loadSubtitles(Context context,
                                               String path) {
        List<TextNode> list = new ArrayList<>();
        InputStream inputStream = null;
        try {
            if (path.startsWith("asset:///")) {
                path = path.replace("asset:///", "");
                inputStream = context.getAssets().open(path);
            } else {
                inputStream = new FileInputStream(path);
            }
            list = parseSubtitles(inputStream, StandardCharsets.UTF_8);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return list;
    }

    /**
     * Collects text only while text is non-null, so lines before the first timing line are
     * ignored. The same applies to cue number lines that follow the blank line ending a cue.
     */
    public static List<TextNode> parseSubtitles(
            InputStream in, Charset charset) throws IOException {
        List<TextNode> TextNodes = new ArrayList<>();
        InputStreamReader r = new InputStreamReader(in, charset);
        BufferedReader br = new BufferedReader(r);
        String line;
        TextNode node = null;
        StringBuffer text = null;
        while ((line = br.readLine()) != null) {
            if (line.contains(" -->")) { //识别时间
                node = new TextNode();
                // Both sides of the " --> " separator are parsed; the end time is truncated to int
                // before conversion, the same as the start time.
                String[] time = line.split(" --> ");
                int start = (int) Util.parseTimeToMillis(time[0]);
                int end = (int) Util.parseTimeToMillis(time[1]);
                node.setBegin(Utils.intMillisToSeconds(start));
                node.setEnd(Utils.intMillisToSeconds(end));
                // A fresh buffer marks that the following lines belong to this cue.
                text = new StringBuffer();
            } else if (text != null) {
                if (TextUtils.isEmpty(line)) {
                    appendSubtitleNode(node, text, TextNodes);
                    node = null;
                    text = null;
                } else {
                    // Lines are appended with no separator, so a cue of "Hello" and "world"
                    // becomes "Helloworld".
                    text.append(line);
                }
            }
        }
        // Closing the readers also closes the caller's stream; loadSubtitles then closes it again
        // in its finally block.
        br.close();
        r.close();
        // Flushes the last cue when the input ends without a trailing blank line.
        if (text != null) {
            appendSubtitleNode(node, text, TextNodes);
        }
        return TextNodes;
    }

}
