package com.rp.rpfiledatapool;

import com.rp.rpfiledatapool.dao.V3RPFileDao;
import com.rp.rpfiledatapool.db.V3RPDBInfo;
import com.rp.rpfiledatapool.model.V3RPFile;

import java.util.List;

/**
 * Stand-in for the V3 camera SDK: the card's file list from the camera's file database, which the
 * app downloads to V3RPDBInfo's place.
 */
public final class V3RPFileDataPool {
    private static final V3RPFileDataPool INSTANCE = new V3RPFileDataPool();
    private final V3RPFileDao dao = new V3RPFileDao();

    private V3RPFileDataPool() {
    }

    public static V3RPFileDataPool getInstance() {
        return INSTANCE;
    }

    public void initPool(String url, String localDir) {
        V3RPDBInfo.path_url = url;
        V3RPDBInfo.path_local = localDir;
    }

    public List<V3RPFile> getAllFilesOrderByTime() {
        return dao.getAllFilesOrderByTime();
    }
}
