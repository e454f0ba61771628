package com.pelvovik.database;

import com.pelvovik.model.TransitionInfo;

/**
 * The transitions of the library, as last fetched and downloaded, by their remote file.
 */
public class TransitionData extends JsonRecordData<TransitionInfo> {

    private static TransitionData instance;

    public static synchronized TransitionData getInstance() {
        if (instance == null) {
            instance = new TransitionData();
        }
        return instance;
    }

    private TransitionData() {
        super("transition", TransitionInfo.class);
    }

    @Override
    protected String keyOf(TransitionInfo info) {
        return info.getFile();
    }
}
