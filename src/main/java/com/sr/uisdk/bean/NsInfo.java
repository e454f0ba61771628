package com.sr.uisdk.bean;

/**
 * A noise-suppression level: its label and the level the recorder takes (-1 for off).
 */
public class NsInfo {
    public String name;
    public int level;

    public NsInfo(String name, int level) {
        this.name = name;
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }
}
