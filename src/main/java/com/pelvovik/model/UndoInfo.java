package com.pelvovik.model;

import java.util.ArrayList;

/**
 * One step of the undo history: what kind of edit it was (mode), its label, and the state saved
 * before it, laid out as that mode records it.
 */
public class UndoInfo {
    private final int mode;
    private final String name;
    private final ArrayList list;

    public UndoInfo(int mode, String name, ArrayList list) {
        this.mode = mode;
        this.name = name;
        this.list = list;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public ArrayList getList() {
        return list;
    }
}
