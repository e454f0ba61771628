/*
 * Listens on a local port and emits every chunk of text that connected clients send. Clients are
 * served one after another: each accepted socket is read until the client closes it, and then the
 * loop waits for the next. Disposing through Listener closes the streams and sockets and sets
 * bStop. That makes the blocked accept or read throw, and the subscription then ends quietly
 * instead of with an error.
 */
package com.altavan.sportdv.rxjava;

import com.altavan.sportdv.net.protocol.DeviceHost;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class RxServerSocket extends Observable<String> {

    String TAG = "RxServerSocket";
    private int mPort;
    private ServerSocket mServerSocket;
    private Socket mAcceptSocket;
    private InputStream mInputStream;
    /**
     * Written by Listener.onDispose and read by the accept loop and the catch block.
     */
    private boolean bStop;

    private RxServerSocket(int port) {
        mPort = port;
    }

    public static RxServerSocket startMessageServer(int port) {
        return new RxServerSocket(port);
    }

    @Override
    public void subscribeActual(Observer<? super String> observer) {
        Listener listener = new Listener();
        observer.onSubscribe(listener);
        try {
            mServerSocket = new ServerSocket(DeviceHost.port(mPort));
            mServerSocket.setReuseAddress(true);
            byte[] bytes = new byte[1024];
            int length;
            // Checked only between connections, so a stop request takes effect mainly through the
            // closed sockets.
            while (!bStop) {
                //创建套接字服务端，准备接收信息
                //阻塞等待
                mAcceptSocket = mServerSocket.accept();
                mInputStream = mAcceptSocket.getInputStream();
                //有内容过来
                while ((length = mInputStream.read(bytes)) != -1) {
                    //这里获取到客户端发送的信息
                    String message = new String(bytes, 0, length, "UTF-8");
                    observer.onNext(message);
                }
                mAcceptSocket.close();
            }
            observer.onComplete();
        } catch (IOException e) {
            // When disposal closes the sockets, accept or read throws IOException. With bStop set,
            // this is treated as a normal stop and no event is sent.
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
            // Set after the sockets are closed; the catch block checks it to tell a requested stop
            // from a real failure.
            bStop = true;
        }
    }
}
