/*
 * Holds one timed line of text as a mutable value that screens pass to each other as a Parcelable.
 * copy() makes a new node with the same fields, and the parcel round trip carries id, times, text,
 * colour and caption. Times are plain floats, and nothing here checks that begin stays before end.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.Music;

/**
 * One line of text on the timeline (a subtitle, a recognised or typed sentence) with its time
 * range in seconds, its colour, the caption made of it and the speech made for it.
 */
public class TextNode implements Parcelable {
    private int id;
    private float begin;
    private float end;
    private String text;
    /** Colour as "#rrggbb"; null: the default. */
    private String color;
    private WordInfoExt word;
    private Music ttsMusic;

    public TextNode() {
    }

    public TextNode(float begin, float end, String text) {
        this.begin = begin;
        this.end = end;
        this.text = text;
    }

    /**
     * The new node shares word and ttsMusic with this one instead of copying them, so a change
     * inside the caption or speech object shows in both. id is set directly because the
     * three-argument constructor leaves it 0.
     */
    public TextNode copy() {
        TextNode node = new TextNode(begin, end, text);
        node.id = id;
        node.color = color;
        node.word = word;
        node.ttsMusic = ttsMusic;
        return node;
    }

    /**
     * Moves the line by the given seconds.
     */
    public void offsetTime(float offset) {
        // Both ends move by the same amount, so the length end - begin stays the same; for example
        // 2.0–3.5 with offset -1 becomes 1.0–2.5. A negative result is not clamped.
        begin += offset;
        end += offset;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getBegin() {
        return begin;
    }

    public void setBegin(float begin) {
        this.begin = begin;
    }

    public float getEnd() {
        return end;
    }

    public void setEnd(float end) {
        this.end = end;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public WordInfoExt getWordExt() {
        return word;
    }

    public void setWord(WordInfoExt word) {
        this.word = word;
    }

    public Music getTTSMusic() {
        return ttsMusic;
    }

    public void setTTSMusic(Music ttsMusic) {
        this.ttsMusic = ttsMusic;
    }

    /** The speech (ttsMusic) stays in this process. */
    protected TextNode(Parcel in) {
        // Reads in exactly the order writeToParcel writes: id, begin, end, text, colour, caption.
        // Changing one side without the other shifts every later field.
        id = in.readInt();
        begin = in.readFloat();
        end = in.readFloat();
        text = in.readString();
        color = in.readString();
        // A null caption written by writeParcelable comes back as null.
        word = in.readParcelable(WordInfoExt.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeFloat(begin);
        dest.writeFloat(end);
        dest.writeString(text);
        dest.writeString(color);
        dest.writeParcelable(word, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TextNode> CREATOR = new Creator<TextNode>() {
        @Override
        public TextNode createFromParcel(Parcel in) {
            return new TextNode(in);
        }

        @Override
        public TextNode[] newArray(int size) {
            return new TextNode[size];
        }
    };
}
