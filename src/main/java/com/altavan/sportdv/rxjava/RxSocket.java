/*
 * Opens a client connection to a device and emits the text it sends as UTF-8 chunks of up to 1024
 * characters. The subscription completes when the remote side closes the stream. Disposing through
 * Listener closes the socket and sets bStop. The blocked read then throws, and the subscription
 * ends without an error. Each subscription opens its own connection.
 */
package com.altavan.sportdv.rxjava;

import com.altavan.sportdv.net.protocol.DeviceHost;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Socket;

public class RxSocket extends Observable<String> {

    String TAG = "RxSocket";
    private int mPort;
    private Socket mServerSocket;
    private Socket mAcceptSocket;
    private InputStream mInputStream;
    private boolean bStop;

    private RxSocket(int port) {
        mPort = port;
    }

    public static RxSocket startMessageServer(int port) {
        return new RxSocket(port);
    }

    @Override
    public void subscribeActual(Observer<? super String> observer) {
        Listener listener = new Listener();
        // Reset on every subscribe so that the same instance can connect again after an earlier
        // subscription was disposed.
        bStop = false;
        observer.onSubscribe(listener);
        try {
            mServerSocket = new Socket(DeviceHost.host("192.168.1.254"), DeviceHost.port(mPort));
            char[] chars = new char[1024];
            int length;
            // Because of the break below, the body runs at most once; the loop only skips reading
            // when bStop is already set.
            while (!bStop) {
                mInputStream = mServerSocket.getInputStream();
                Reader reader = new InputStreamReader(mInputStream, "UTF-8");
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
            // Closing the socket from onDispose makes read throw; bStop tells that apart from a
            // real network error.
            if (bStop) {
                return;
            }
            if (!listener.isDisposed()) {
                observer.onError(e);
            }
        } finally {
            try {
                // The socket is closed on every exit path, including completion and error.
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
