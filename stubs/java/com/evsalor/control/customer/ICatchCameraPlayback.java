package com.evsalor.control.customer;

import com.evsalor.reliant.customer.exception.IchNoSuchFileException;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.transport.ICatchLink;
import com.evsalor.reliant.customer.type.ICatchFile;
import com.evsalor.reliant.customer.type.ICatchFrameBuffer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the action-camera SDK's ICatchCameraPlayback (the vendor SDK is not served): the files on the camera's card:
 * list, fetch, thumbnails, delete.
 */
public class ICatchCameraPlayback {
    private final ICatchITransport transport;
    private volatile boolean cancelled;

    ICatchCameraPlayback(ICatchITransport transport) {
        this.transport = transport;
    }

    public List<ICatchFile> listFiles(int type) {
        List<ICatchFile> files = new ArrayList<>();
        for (String line : ICatchLink.getLines(transport, "files?type=" + type)) {
            files.add(ICatchFile.parse(line));
        }
        return files;
    }

    /**
     * Files start..end (1-based, inclusive) of the given type. The app pages through the card in
     * windows of 500 and passes 60 as the last argument, a wait in seconds, not a stride: the
     * stand-in answers at once.
     */
    public List<ICatchFile> listFiles(int type, int start, int end, int timeoutSeconds) {
        List<ICatchFile> all = listFiles(type);
        List<ICatchFile> out = new ArrayList<>();
        for (int i = Math.max(1, start); i <= Math.min(end, all.size()); i++) {
            out.add(all.get(i - 1));
        }
        return out;
    }

    public int getFileCount() {
        return ICatchLink.getInt(transport, "count");
    }

    public boolean deleteFile(ICatchFile file) {
        return ICatchLink.getBool(transport, "delete?handle=" + file.getFileHandle());
    }

    private byte[] fetch(String what, ICatchFile file) {
        try {
            return ICatchLink.bytes(transport, what + "?handle=" + file.getFileHandle(), null);
        } catch (RuntimeException e) {
            throw new IchNoSuchFileException(file.getFilePath());
        }
    }

    public ICatchFrameBuffer downloadFile(ICatchFile file) {
        return new ICatchFrameBuffer(fetch("file", file));
    }

    public ICatchFrameBuffer getThumbnail(ICatchFile file) {
        return new ICatchFrameBuffer(fetch("thumb", file));
    }

    public ICatchFrameBuffer getQuickview(ICatchFile file) {
        return new ICatchFrameBuffer(fetch("quickview", file));
    }

    /** Saves the file at localPath; false when cancelled or not written. */
    public boolean downloadFileQuick(ICatchFile file, String localPath) {
        cancelled = false;
        byte[] data = fetch("file", file);
        if (cancelled) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(localPath)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean cancelFileDownload() {
        cancelled = true;
        return true;
    }

    public boolean openFileTransChannel() {
        return true;
    }

    public boolean closeFileTransChannel() {
        return true;
    }
}
