package com.alvaza.tts;

/**
 * One word of synthesised speech and where it is spoken, in the service's time units.
 */
public class TextNode {
    private final int start;
    private final int end;
    private final String text;

    public TextNode(int start, int end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getText() {
        return text;
    }
}
