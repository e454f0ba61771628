package com.alvaza.internal.editor.utils;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers the engine's request to split label text into user-perceived characters (grapheme
 * clusters): given the text, returns the char offsets where each cluster starts, plus the end.
 */
public class GraphemeBreakListener implements EnhanceVideoEditor.GlobalMessageListener {
    private static final int GLOBAL_MSG_GRAPHEME_BREAK = 3;

    @Override
    public int getWhat() {
        return GLOBAL_MSG_GRAPHEME_BREAK;
    }

    @Override
    public Object onHandleMessage(int what, int arg1, Object arg2) {
        if (!(arg2 instanceof String)) {
            return null;
        }
        String text = (String) arg2;
        BreakIterator it = BreakIterator.getCharacterInstance();
        it.setText(text);
        List<Integer> bounds = new ArrayList<>();
        for (int b = it.first(); b != BreakIterator.DONE; b = it.next()) {
            bounds.add(b);
        }
        int[] result = new int[bounds.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = bounds.get(i);
        }
        return result;
    }
}
