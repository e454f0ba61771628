/*
 * Client connection that emits the UTF-8 text a device sends, in chunks of up to 1024 characters,
 * and completes when the device closes the stream. A static field holds the most recently created
 * instance. Each startMessageServer call closes that instance's streams and sockets before
 * replacing it, so only one connection made through the factory stays open. Disposing a
 * subscription through Listener closes its socket and sets bStop, and the blocked read then ends
 * without an error.
 */
package com.altavan.sportdv.rxjava;

import com.altavan.sportdv.net.protocol.DeviceHost;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;

public class RxSocketNew extends Observable<String> {
    /**
     * The last instance the factory returned; startMessageServer uses it to shut down the earlier
     * connection.
     */
    private static RxSocketNew mRxSocket;
    String TAG = "RxSocket";
    private int mPort;
    private String mHost;
    private Socket mServerSocket;
    private Socket mAcceptSocket;
    private InputStream mInputStream;
    private boolean bStop;

    private RxSocketNew(int port, String host) {
        mPort = port;
        mHost = host;
    }

    public static RxSocketNew startMessageServer(int port, String host) {
        // Closing the old instance's stream or socket makes its blocked read throw IOException.
        // Its bStop is not set here, so that old subscription gets onError unless it was already
        // disposed.
        if (mRxSocket != null) {
            try {
                if (mRxSocket.mInputStream != null) {
                    mRxSocket.mInputStream.close();
                }
                if (mRxSocket.mAcceptSocket != null) {
                    mRxSocket.mAcceptSocket.close();
                }
                if (mRxSocket.mServerSocket != null) {
                    mRxSocket.mServerSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The new instance starts with bStop false and no open socket. Nothing connects until it
        // is subscribed.
        mRxSocket = new RxSocketNew(port, host);
        return mRxSocket;
    }

    @Override
    public void subscribeActual(Observer<? super String> observer) {
        Listener listener = new Listener();
        observer.onSubscribe(listener);
        try {
            // The host and port come from the factory arguments and pass through DeviceHost before
            // the connection opens.
            mServerSocket = new Socket(DeviceHost.host(mHost), DeviceHost.port(mPort));
            char[] chars = new char[1024];
            int length;
            // Runs at most once because of the break; a read ending with -1 leads straight to
            // onComplete.
            while (!bStop) {
                mInputStream = mServerSocket.getInputStream();
                InputStreamReader reader = new InputStreamReader(mInputStream, "UTF-8");
                //有内容过来
                while ((length = reader.read(chars)) != -1) {
                    //这里获取到服务端发送的信息
                    String message = new String(chars, 0, length);
                    observer.onNext(message);
                }
                break;
            }
            observer.onComplete();
        } catch (IOException e) {
            // A requested stop (bStop set by Listener) returns silently even though the closed
            // socket caused the exception.
            if (bStop) {
                return;
            }
            if (!listener.isDisposed()) {
                observer.onError(e);
            }
        } finally {
            try {
                if (mServerSocket != null) {
                    mServerSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public class Listener extends MainThreadDisposable {

        @Override
        public void onDispose() {
            try {
                if (mInputStream != null) {
                    mInputStream.close();
                }
                if (mAcceptSocket != null) {
                    mAcceptSocket.close();
                }
                if (mServerSocket != null) {
                    mServerSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            bStop = true;
        }
    }
}
