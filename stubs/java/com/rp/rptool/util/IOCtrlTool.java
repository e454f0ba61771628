package com.rp.rptool.util;

import android.content.Context;

import com.rp.rptool.model.IOCtrlMessage;
import com.rp.rptool.model.IOCtrlReturnMsg;
import com.rp.rptool.model.RPDevice;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the camera IOCTRL SDK (not in the tree, not served): the link to the camera shared
 * by the V1 and V3 tools. It runs over one TCP connection to the camera (system property
 * device.host, else the camera's address; port device.port.N, else N). Each message in either
 * direction is a 12-byte little-endian header (session id, type, payload length) and the payload.
 * Requests of the stand-in: search 12321 (answered by 12322 with a LanSearchInfo), connect 12288
 * with "uid\0password" (answered by 12289 or 12290), disconnect 12291. A camera that cannot be
 * reached answers the search with an empty 12322 of session -1.
 */
public abstract class IOCtrlTool<D extends RPDevice> {

    public interface Listener {
        void handleRPToolCallback(IOCtrlReturnMsg msg);
    }

    static final int SEARCH = 12321;
    static final int SEARCH_RESP = 12322;
    static final int CONNECT = 12288;
    static final int DISCONNECT = 12291;

    private final String defaultHost;
    private final int port;
    protected Context appContext;
    private D device;
    private volatile Listener listener;
    private Socket socket;
    private OutputStream out;

    protected IOCtrlTool(String defaultHost, int port) {
        this.defaultHost = defaultHost;
        this.port = port;
    }

    public void initApp(Context context) {
        this.appContext = context == null ? null : context.getApplicationContext();
    }

    public void initTool() {
    }

    public void deinitTool() {
        close();
    }

    protected void setListener(Listener listener) {
        this.listener = listener;
    }

    public D getDevice() {
        return device;
    }

    public void setDevice(D device) {
        this.device = device;
    }

    public int getDeviceSid() {
        return device == null ? -1 : device.getSid();
    }

    /**
     * The camera's address as the stand-in reaches it.
     */
    public String host() {
        String set = System.getProperty("device.host");
        if (set != null && !set.isEmpty()) {
            return set;
        }
        return device != null && device.getIp() != null && !device.getIp().isEmpty() ? device.getIp() : defaultHost;
    }

    public static int port(int port) {
        return Integer.getInteger("device.port." + port, port);
    }

    public void sendSearchDevice() {
        new Thread(() -> {
            if (!send(-1, SEARCH, new byte[0], 0)) {
                dispatch(new IOCtrlReturnMsg(-1, SEARCH_RESP, new byte[0], 0));
            }
        }, "rp-search").start();
    }

    public void sendConnectDevice(String uid, String password) {
        byte[] body = ((uid == null ? "" : uid) + "\0" + (password == null ? "" : password)).getBytes(StandardCharsets.UTF_8);
        new Thread(() -> send(-1, CONNECT, body, body.length), "rp-connect").start();
    }

    public void sendDisConnectDevice() {
        send(getDeviceSid(), DISCONNECT, new byte[0], 0);
        close();
    }

    public void sendIOCtrlMsg(IOCtrlMessage msg) {
        send(msg.getSid(), msg.getIOCtrlType(), msg.getData(), msg.getLen());
    }

    public void handleSendIOCtrlMsgToDevs(IOCtrlMessage msg) {
        sendIOCtrlMsg(msg);
    }

    public void sendStartVideo(RPVideoViewHelper helper) {
        helper.start();
    }

    public void sendStopVideo() {
        RPVideoViewHelper.stopAll();
    }

    /**
     * Sends one message, opening the connection first if needed; false when the camera cannot be
     * reached.
     */
    protected synchronized boolean send(int sid, int type, byte[] data, int len) {
        try {
            if (socket == null) {
                Socket s = new Socket();
                s.connect(new InetSocketAddress(host(), port(port)), 3000);
                socket = s;
                out = s.getOutputStream();
                Thread reader = new Thread(() -> readLoop(s), "rp-reader");
                reader.setDaemon(true);
                reader.start();
            }
            int n = Math.max(0, Math.min(len, data == null ? 0 : data.length));
            ByteBuffer header = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
            header.putInt(sid).putInt(type).putInt(n);
            out.write(header.array());
            if (n > 0) {
                out.write(data, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            close();
            return false;
        }
    }

    private void readLoop(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] head = new byte[12];
            while (true) {
                in.readFully(head);
                ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                int sid = b.getInt();
                int type = b.getInt();
                int len = b.getInt();
                byte[] payload = new byte[Math.max(0, len)];
                in.readFully(payload);
                dispatch(new IOCtrlReturnMsg(sid, type, payload, payload.length));
            }
        } catch (IOException e) {
            synchronized (this) {
                if (socket == s) {
                    close();
                }
            }
        }
    }

    protected void dispatch(IOCtrlReturnMsg msg) {
        Listener l = listener;
        if (l != null) {
            l.handleRPToolCallback(msg);
        }
    }

    protected synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        out = null;
    }

    /**
     * Downloads url into file; true when the camera answered 200 and the file was written.
     */
    protected static boolean download(String url, java.io.File file) {
        java.net.HttpURLConnection c = null;
        try {
            c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(15000);
            if (c.getResponseCode() != 200) {
                return false;
            }
            java.io.File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = c.getInputStream(); OutputStream o = new java.io.FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int r;
                while ((r = in.read(buf)) > 0) {
                    o.write(buf, 0, r);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
