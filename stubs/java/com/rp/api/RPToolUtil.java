package com.rp.api;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rp.rpdltool.RPDLToolInfoListener;
import com.rp.rpfiledatapool.model.RPFile;
import com.rp.rptool.model.RPDevice;
import com.rp.rptool.util.IOCtrlTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * Stand-in for the camera IOCTRL SDK (V1; not in the tree, not served). Commands go over the link
 * of {@link IOCtrlTool} (camera 192.168.10.1, port 8800). The card's file list is the camera's
 * SQLite database (table CdrFile with the columns name, time, type, path_dev, path_origin,
 * small_resolution_path), downloaded from the address the app gives; a firmware file is posted to
 * http://camera:8082/upload.
 */
public final class RPToolUtil extends IOCtrlTool<RPDevice> {

    public interface RPToolCallbackListener extends IOCtrlTool.Listener {
    }

    private static final String DB_NAME = "sunxi.db";
    private static final RPToolUtil INSTANCE = new RPToolUtil();

    private volatile RPDLToolInfoListener dlInfoListener;
    private String dbUrl;
    private String dbDir;

    private RPToolUtil() {
        super("192.168.10.1", 8800);
    }

    public static RPToolUtil getInstance() {
        return INSTANCE;
    }

    public void setCallbackListener(RPToolCallbackListener listener) {
        setListener(listener);
    }

    public void setDLInfoListener(RPDLToolInfoListener listener) {
        this.dlInfoListener = listener;
    }

    /**
     * The stand-in keeps no build files of the camera; nothing is fetched.
     */
    public void downloadBuildFile() {
    }

    /**
     * The stand-in keeps no build files of the camera; nothing is fetched.
     */
    public void downloadBuildFileForTP() {
    }

    /**
     * Remembers where the file database is and fetches it; the download listener is told the
     * result under the name sunxi.db.
     */
    public void initFileDataPool(String url, String dir) {
        this.dbUrl = url;
        this.dbDir = dir;
        refreshFileDBInfo();
    }

    public void refreshFileDBInfo() {
        final String url = dbUrl;
        final String dir = dbDir;
        if (url == null || dir == null) {
            return;
        }
        new Thread(() -> {
            boolean ok = download(url, new File(dir, DB_NAME));
            RPDLToolInfoListener l = dlInfoListener;
            if (l != null) {
                if (ok) {
                    l.downloadSuccessRtn(DB_NAME);
                } else {
                    l.downloadFailRtn(DB_NAME);
                }
            }
        }, "rp-db").start();
    }

    /**
     * The list is read from the database on each request, so there is nothing to refresh here.
     */
    public void refreshFileList() {
    }

    public int getAllFilesCount() {
        SQLiteDatabase db = openDb();
        if (db == null) {
            return 0;
        }
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM CdrFile", null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            db.close();
        }
    }

    public List<RPFile> getFilesOrderByTime(int count) {
        List<RPFile> list = new ArrayList<>();
        SQLiteDatabase db = openDb();
        if (db == null) {
            return list;
        }
        try (Cursor c = db.rawQuery("SELECT * FROM CdrFile ORDER BY time DESC LIMIT ?", new String[]{String.valueOf(count)})) {
            while (c.moveToNext()) {
                list.add(new RPFile(text(c, "name"), c.getLong(c.getColumnIndexOrThrow("time")),
                        c.getInt(c.getColumnIndexOrThrow("type")), text(c, "path_dev"), text(c, "path_origin"),
                        text(c, "small_resolution_path")));
            }
        } finally {
            db.close();
        }
        return list;
    }

    /**
     * Posts the file to the camera; true when it answered 200.
     */
    public Observable<Boolean> upLoadFile(String path) {
        return Observable.fromCallable(() -> {
            File file = new File(path);
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + host() + ":" + port(8082) + "/upload").openConnection();
            try {
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", "application/octet-stream");
                c.setRequestProperty("X-File-Name", file.getName());
                try (OutputStream o = c.getOutputStream(); FileInputStream in = new FileInputStream(file)) {
                    byte[] buf = new byte[8192];
                    int r;
                    while ((r = in.read(buf)) > 0) {
                        o.write(buf, 0, r);
                    }
                }
                return c.getResponseCode() == 200;
            } catch (IOException e) {
                return false;
            } finally {
                c.disconnect();
            }
        });
    }

    private SQLiteDatabase openDb() {
        if (dbDir == null) {
            return null;
        }
        File f = new File(dbDir, DB_NAME);
        if (!f.isFile()) {
            return null;
        }
        return SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    private static String text(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? "" : c.getString(i);
    }
}
