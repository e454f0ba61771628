package com.pelvovik.utils.helper;

/**
 * 自动换行辅助类
 * 提供文本自动换行相关的配置和计算方法
 */
public class AutoWrapHelper {

    /**
     * 根据宽高比获取最大行数
     * 宽高比不小于 1 时最大行数为5行，否则为8行
     *
     * @param ratio 宽高比（width / height）
     * @return 最大行数
     */
    public static int getMaxLines(float ratio) {
        // A ratio of exactly 1 gets 5 lines.
        return ratio >= 1f ? 5 : 8;
    }

    /**
     * 字幕换行逻辑处理
     * <p>
     * 处理用户手动输入的换行符，将转义换行符替换为实际换行符
     *
     * @param text 原始文本
     * @return 处理后的文本
     */
    public static String wrapText(String text) {
        // 处理手动换行
        text = text.replace("\\N", "\\n");
        // "\N" is normalized first so both forms split. The regex matches a literal backslash-n,
        // for example "a\nb" becomes two lines. Trailing empty parts are dropped.
        String[] split = text.split("\\\\n");
        StringBuffer textBuffer = new StringBuffer();
        int length = split.length;
        for (int i = 0; i < length; i++) {
            String wrap = split[i];
            textBuffer.append(wrap);
            if (i != length - 1) {
                textBuffer.append("\n");
            }
        }
        return textBuffer.toString();
    }
}
