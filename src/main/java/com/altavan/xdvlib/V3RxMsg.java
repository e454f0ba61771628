/*
 * Routes V3RPToolUtil callback replies into a lazily created PublishSubject and exposes them as
 * Observables filtered by reply type. The send methods transmit on subscription and end at the
 * first reply of the expected type. subscribeEvents streams a set of types, and destory completes
 * the subject and unregisters the listener. One overload builds the request from a command id and
 * value, sendSetModeParam delegates directly without waiting for a reply, and deleteFile sends
 * nothing.
 */
package com.altavan.xdvlib;

import com.rp.rptool.model.IOCtrlMessage;
import com.rp.rptool.model.IOCtrlReturnMsg;
import com.rp.rptool.util.V3RPIOCtrlDefs;
import com.rp.rptool.util.V3RPToolUtil;
import com.altavan.commlib.LogUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

public class V3RxMsg {
    private static final String TAG = "rxXdvV3Msg";

    /**
     * Holder idiom: the instance is built once, on first load of RxBusHolder.
     */
    public static V3RxMsg getInstance() {
        return RxBusHolder.sInstance;
    }

    private PublishSubject<IOCtrlReturnMsg> rtnMsgSubject;

    private V3RxMsg() {
    }

    public static class RxBusHolder {
        private static final V3RxMsg sInstance = new V3RxMsg();

        private RxBusHolder() {
        }
    }

    /**
     * Subject creation and listener registration happen together; destory undoes both.
     */
    private PublishSubject<IOCtrlReturnMsg> getRtnMsgSubject() {
        if (rtnMsgSubject == null) {
            rtnMsgSubject = PublishSubject.create();
            V3RPToolUtil.getInstance().setCallbackListener(mListener);
        }
        return rtnMsgSubject;
    }

    //通用的发送消息和订阅消息
    public Observable<IOCtrlReturnMsg> sendIOCtrlMsgToDevs(IOCtrlMessage msg, final int respEventId) {

        // Sending happens in doOnSubscribe, so each subscription resends; take(1) completes at the
        // first reply whose type equals respEventId.
        return getRtnMsgSubject()
                .filter(new Predicate<IOCtrlReturnMsg>() {
                    @Override
                    public boolean test(IOCtrlReturnMsg msg) throws Exception {
                        return respEventId == msg.getIOCTRLType();
                    }
                })
                .take(1)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Ids are logged in hex, so 255 prints as ff.
                        LogUtil.logVerboseWithTag(TAG, "发送消息" + Integer.toHexString(msg.getIOCtrlType()) + "  接收消息的Id " + Integer.toHexString(respEventId));
                        V3RPToolUtil.getInstance().handleSendIOCtrlMsgToDevs(msg);
                    }
                });
    }

    //通用的发送消息和订阅消息
    public Observable<IOCtrlReturnMsg> sendIOCtrlMsgToDevs(int cmdId, int value, final int respEventId) {

        // The message carries the current device sid and the value packed by AW_cdr_set_cmd. It is
        // built when this method is called but sent only on subscribe.
        return sendIOCtrlMsgToDevs(new IOCtrlMessage(V3RPToolUtil.getInstance().getDevice().getSid(), cmdId, V3RPIOCtrlDefs.AW_cdr_set_cmd.combindContent(value), V3RPIOCtrlDefs.AW_cdr_set_cmd.getTotalSize()), respEventId);
    }

    //通用的发送消息
    public void sendSetModeParam(int cmdId, int value) {
        // No reply is observed; the send goes straight to V3RPToolUtil.
        V3RPToolUtil.getInstance().handleSendIOCtrlMsgToDevs(cmdId, value);
    }

    //通用的订阅消息
    public Observable<IOCtrlReturnMsg> subscribeEvents(final int... eventIds) {

        // With no take, this emits every reply whose type is listed until destory completes the
        // subject; an empty list passes nothing.
        return getRtnMsgSubject().filter(new Predicate<IOCtrlReturnMsg>() {
            @Override
            public boolean test(IOCtrlReturnMsg msg) throws Exception {
                boolean isExist = false;
                for (int id : eventIds) {
                    if (id == msg.getIOCTRLType()) {
                        isExist = true;
                        break;
                    }
                }
                return isExist;
            }
        });
    }

    public Observable<IOCtrlReturnMsg> deleteFile(final int respEventId, final String filePath) {

        // Returns a stream that completes at once with no items; nothing is sent and both
        // arguments are unused.
        return Observable.empty();
    }

    /**
     * Completing first ends all open streams; after nulling, the next stream call re-creates the
     * subject and re-registers the listener.
     */
    public void destory() {
        if (rtnMsgSubject != null) {
            rtnMsgSubject.onComplete();
        }
        V3RPToolUtil.getInstance().setCallbackListener(null);
        rtnMsgSubject = null;
    }


    /**
     * Forwards each reply to every current subscriber, which then filters by type.
     */
    private V3RPToolUtil.RPToolCallbackListener mListener = new V3RPToolUtil.RPToolCallbackListener() {
        @Override
        public void handleRPToolCallback(IOCtrlReturnMsg msg) {
            LogUtil.logVerboseWithTag(TAG, "收到消息 " + msg.toString());
            rtnMsgSubject.onNext(msg);
        }
    };
}
