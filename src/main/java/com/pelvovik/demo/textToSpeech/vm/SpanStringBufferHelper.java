/*
 * Counts how many characters of the full text are already spoken at a given playback progress,
 * using the line timing and word timestamps stored on each paragraph's child beans. A line that
 * ended before the progress adds its whole span, and a line still playing adds text up to the end
 * of the last word that has started.
 */
package com.pelvovik.demo.textToSpeech.vm;

import android.text.TextUtils;

import com.pelvovik.demo.textToSpeech.bean.ChildBean;
import com.pelvovik.demo.textToSpeech.bean.TextMusic;
import com.alvaza.tts.TextNode;

import java.util.ArrayList;
import java.util.List;

class SpanStringBufferHelper {
    /**
     * 得到有效范围字符有多长
     * @param musics 分割的数据
     * @param currentProgress 当前进度
     * @param text  传过来的文字
     * @param duration 总时长
     * @return  得到有效字符
     */
    public static int countTextLength(ArrayList musics, float currentProgress, String text, float duration) {
        //有效范围的字的长度
        StringBuffer countBuffer = new StringBuffer();
        StringBuffer textBuffer = new StringBuffer(text);
        //记录设置好的字符串长度
        int positionSubString = 0;
        //遍历段落
        for (int i = 0, size = musics.size(); i < size; i++) {
            List<ChildBean> childBeanList = ((TextMusic) musics.get(i)).getChildBeanList();
            int textSize = childBeanList.size();
            for (int j = 0; j < textSize; j++) {
                ChildBean childBean = childBeanList.get(j);
                float lineStart = childBean.getLineStart();
                float lineEnd = childBean.getLineEnd();

                //文字为空或结束时间为0时直接退出
                if (TextUtils.isEmpty(childBean.getText()) || lineEnd == 0) {
                    break;
                }
                //分割开的一句文字
                if (!(lineEnd <= currentProgress)) {
                    StringBuffer  currentLineBuffer = new StringBuffer(textBuffer.substring(positionSubString));
                    List<TextNode> segments = childBean.getSegments();
                    int segmentsCount = segments.size();
                    StringBuffer childBuffer = new StringBuffer(currentLineBuffer);
                    for (int k = 0; k < segmentsCount; k++) {
                        TextNode node = segments.get(k);
                        // The word start is divided by 10000000 and by duration, then compared
                        // with the progress measured from the line start; the first word not yet
                        // started ends the loop.
                        float start = node.getStart() / 10000000f / duration;
                        String word = node.getText();
                        if (start <= currentProgress - lineStart) {
                            int wordIndex = childBuffer.indexOf(word);
                            if (wordIndex < 0) {
                                continue;
                            }
                            int endIndex = wordIndex + word.length();
                            // Anything before the word in the remaining buffer, such as
                            // punctuation, is counted with it. Example: remaining "def" and
                            // started word "de" give index 0 and endIndex 2, so "de" is counted
                            // and "f" is kept for the next word.
                            countBuffer.append(childBuffer.substring(0, endIndex));
                            childBuffer =new StringBuffer(childBuffer.substring(endIndex,childBuffer.length()));
                        } else {
                            break;
                        }
                    }
                } else {
                    // getOrder is taken as the number of characters this finished line spans; only
                    // this branch advances positionSubString.
                    int endIndex = childBean.getOrder();
                    countBuffer.append(textBuffer.substring(positionSubString,endIndex+positionSubString));
                    positionSubString+=endIndex;
                }
            }
        }
        return countBuffer.length();
    }
}
