package com.pelvovik.database;

/**
 * The caption bubble styles of the library, as last fetched.
 */
public class SubData extends StyleInfoData {

    private static SubData instance;

    public static synchronized SubData getInstance() {
        if (instance == null) {
            instance = new SubData();
        }
        return instance;
    }

    private SubData() {
        super("sub");
    }
}
