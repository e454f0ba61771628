/*
 * Splits recognized text into subtitle lines at punctuation and wraps lines longer than a limit.
 * splitAndWrap cuts on sentence punctuation and passes the pieces to wrapSegments. wrapSegments
 * drops empty and lone-punctuation pieces, keeps short ones with commas turned into spaces, and
 * sends long ones to wrapSegment. wrapSegment splits again on commas and packs up to three short
 * pieces per line. A piece that is still too long goes to wrapText, which cuts it into near-equal
 * lines and joins them two per entry with a newline.
 */
package com.pelvovik.asr.internal;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {
    /**
     * 将文本分割成句子列表
     *
     * @param content 文本内容
     * @return 句子数组
     */
    public static String[] splitSentences(String content) {
        // The class also lists '|', and \s matches every whitespace, so spaces split too.
        // Back-to-back separators leave empty strings, which callers skip.
        String regexPattern = "[。 ？！?.!,，:：“”、`\"\";；‘’''\t|\n|\\s|\r]";
        Pattern pattern = Pattern.compile(regexPattern);
        return pattern.split(content);
    }

    /**
     * 按标点符号分割句子，超过指定长度则按指定长度折行生成句子列表
     *
     * @param content           文本内容
     * @param wrappedTextLength 句子长度
     * @return 句子列表
     */
    public static List<String> splitAndWrap(String content, int wrappedTextLength) {
        // Unlike splitSentences, this split keeps periods, spaces and the full-width comma, so "a.
        // b，c" stays one piece.
        String regexPattern = "[,。？！?!:：`;；\n]";
        Pattern pattern = Pattern.compile(regexPattern);
        return wrapSegments(pattern.split(content), wrappedTextLength);
    }

    /**
     * 将句子按指定长度转换成多行句子-超过指定长度强制按长度截断
     *
     * @param content           文本内容
     * @param sentences         句子列表
     * @param wrappedTextLength 文本长度
     */
    public static void wrapText(String content, List<String> sentences, int wrappedTextLength) {
        StringBuffer buffer = new StringBuffer(content);
        StringBuffer temp = new StringBuffer();
        int length = content.length();
        // Example: 25 characters with a limit of 10 gives row 3 and expectedLineLength 9, so the
        // lines are 9, 9 and 7 characters long.
        float rowFloat = (length + 0.0f) / wrappedTextLength;
        int row = (int) Math.ceil(rowFloat);
        int expectedLineLength = (int) Math.ceil(length / (float) row);
        // Lines are paired: an even i appends a newline and waits, and an odd i adds the pair as
        // one entry. The last line always ends the buffer, so the 3 lines above become "9\n9" and
        // then "7".
        for (int i = 0; i < row; i++) {
            if (i == row - 1) {
                temp.append(buffer.substring(0, buffer.length()));
            } else {
                temp.append(buffer.substring(0, expectedLineLength));
                buffer = new StringBuffer(buffer.substring(expectedLineLength, buffer.length()));
                if (i % 2 == 1) {
                    sentences.add(temp.toString());
                    temp = new StringBuffer();
                } else {
                    temp.append("\n");
                }
            }
        }
        sentences.add(temp.toString());
    }

    /**
     * 将句子数组按指定长度折行转换成句子列表
     *
     * @param segments          文本内容数组
     * @param wrappedTextLength 文本长度
     * @return 句子列表
     */
    public static List<String> wrapSegments(String[] segments, int wrappedTextLength) {
        List<String> sentences = new ArrayList<>();
        for (String to : segments) {
            if (TextUtils.isEmpty(to)) {
                continue;
            }
            to = to.trim();
            // A single punctuation or whitespace character left after trimming is dropped.
            if (to.length() == 1 && containsPunctuation(to)) {
                continue;
            }
            if (TextUtils.isEmpty(to)) {
                continue;
            }
            // A limit of 0 turns wrapping off, and each kept piece then only has its commas, 、 and
            // | replaced by spaces.
            if (wrappedTextLength != 0 && to.length() > wrappedTextLength) {
                wrapSegment(to, sentences, wrappedTextLength);
            } else {
                sentences.add(replaceCommas(to).trim());
            }
        }
        return sentences;
    }

    /**
     * 判断文本内容中是否包含标点符号
     *
     * @param content 文本内容
     * @return 判断结果
     */
    public static boolean containsPunctuation(String content) {
        String regexPattern = "[。 ？！?.!,，:：“”、`\"\";；‘’''\t|\n|\\s|\r]";
        Pattern pattern = Pattern.compile(regexPattern);
        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }

    /**
     * 将文本内容中的逗号、顿号及竖线替换为空格
     *
     * @param content 文本内容
     * @return 替换成的内容
     */
    public static String replaceCommas(String content) {

        String regexPattern = "[，,、|]";
        Pattern p = Pattern.compile(regexPattern);
        Matcher m = p.matcher(content);
        if (m.find()) {
            return m.replaceAll(" ");
        } else {
            return content;
        }
    }

    /**
     * 将文本内容分割成句子列表并折行
     *
     * @param text              文本内容
     * @param sentences         句子列表
     * @param wrappedTextLength 句子长度
     */
    public static void wrapSegment(String text, List<String> sentences, int wrappedTextLength) {
        String[] segments = splitByComma(text);
        StringBuffer temp = new StringBuffer();
        // Each short piece starts a line and greedily takes the next one or two trimmed pieces
        // while they fit, and the added space is not counted. Example with limit 10 and the pieces
        // "abc", "de", "fgh", "ij": 3+2 fits, then 6+3 fits, which gives "abc de fgh". After that
        // 10+2 does not fit, so "ij" becomes its own line.
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            if (segment.length() > wrappedTextLength) {
                // A piece over the limit is wrapped on its own and never joins its neighbours,
                // because each short piece is added as soon as it is built.
                wrapText(segment, sentences, wrappedTextLength);
            } else {
                temp.append(segment);
                if (i < segments.length - 1) {
                    String nextSentence = segments[i + 1].trim();
                    if (temp.length() + nextSentence.length() <= wrappedTextLength) {
                        temp.append(" " + nextSentence);
                        i++;
                        if (i < segments.length - 1) {
                            nextSentence = segments[i + 1].trim();
                            if (temp.length() + nextSentence.length() <= wrappedTextLength) {
                                temp.append(" " + nextSentence);
                                i++;
                            }
                        }
                    }
                }
                sentences.add(temp.toString());
                temp = new StringBuffer();
            }
        }
        if (temp.length() > 0) {
            sentences.add(temp.toString());
        }
    }

    /**
     * 文本按中文逗号及英文按逗号分割成句子数组
     *
     * @param text 文本内容
     * @return 句子数组
     */
    public static String[] splitByComma(String text) {
        String regexPattern = "[，,、|]";
        Pattern pattern = Pattern.compile(regexPattern);
        return pattern.split(text);
    }

    /**
     * Removes every \n and leaves \r in place.
     */
    public static String removeNewlines(String content) {
        String regexPattern = "\n";
        Pattern p = Pattern.compile(regexPattern);
        Matcher m = p.matcher(content);
        if (m.find()) {
            return m.replaceAll("");
        } else {
            return content;
        }
    }
}
