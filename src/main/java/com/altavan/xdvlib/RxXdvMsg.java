/*
 * Routes IO-control replies from the RPToolUtil callback into one shared PublishSubject and hands
 * callers Observables filtered by reply type. getRtnMsgSubject creates that subject and registers
 * the listener on first use. sendIOCtrlMsgToDevs and deleteFile send their request on subscription
 * and finish after the first matching reply, while subscribeEvents keeps streaming. destory
 * completes the subject and unregisters the listener, so a later stream call starts afresh.
 * sendSetModeParam sends without observing any reply.
 */
package com.altavan.xdvlib;

import com.rp.api.RPIOCtrlDefs;
import com.rp.api.RPToolUtil;
import com.rp.rptool.model.IOCtrlMessage;
import com.rp.rptool.model.IOCtrlReturnMsg;
import com.altavan.commlib.LogUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

import java.io.UnsupportedEncodingException;

public class RxXdvMsg {
    private static final String TAG = "rxXdvMsg";

    /**
     * Holder idiom: the instance is built once, when RxBusHolder is first loaded by this call.
     */
    public static RxXdvMsg getInstance() {
        return RxBusHolder.sInstance;
    }

    /**
     * Null until a stream is first requested and again after destory; mListener pushes replies
     * into it.
     */
    private PublishSubject<IOCtrlReturnMsg> rtnMsgSubject;

    private RxXdvMsg() {
    }

    public static class RxBusHolder {
        private static final RxXdvMsg sInstance = new RxXdvMsg();

        private RxBusHolder() {
        }
    }

    /**
     * Creating the subject and registering the callback happen together, so replies are only
     * forwarded while a subject exists.
     */
    private PublishSubject<IOCtrlReturnMsg> getRtnMsgSubject() {
        if (rtnMsgSubject == null) {
            rtnMsgSubject = PublishSubject.create();
            RPToolUtil.getInstance().setCallbackListener(mListener);
        }
        return rtnMsgSubject;
    }

    //通用的发送消息和订阅消息
    public Observable<IOCtrlReturnMsg> sendIOCtrlMsgToDevs(IOCtrlMessage msg, final int respEventId) {

        // Nothing is sent until someone subscribes, and each subscription sends again. take(1)
        // ends the stream at the first reply whose type equals respEventId; the chain adds no
        // timeout, so without such a reply it stays open until destory.
        return getRtnMsgSubject().filter(new Predicate<IOCtrlReturnMsg>() {
            @Override
            public boolean test(IOCtrlReturnMsg msg) throws Exception {
                return respEventId == msg.getIOCTRLType();
            }
        }).take(1)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The EventDesc lookup only labels the log line.
                        LogUtil.logVerboseWithTag(TAG, "发送消息" + msg.getIOCtrlType() + " " + EventDesc.eventMap.get(msg.getIOCtrlType()) + "  接收消息的Id " + respEventId);
                        RPToolUtil.getInstance().handleSendIOCtrlMsgToDevs(msg);
                    }
                });
    }

    /**
     * Fire-and-forget: cmdId, paramValue and paramName's UTF-8 bytes are packed by
     * AW_V5TP_SetModeParam_cmd and sent through sendIOCtrlMsg, bypassing the subject.
     */
    public void sendSetModeParam(int cmdId, String paramName, int paramValue) {
        byte[] data = null;
        try {
            // Every Java platform must support UTF-8, so the catch is not expected to run.
            data = paramName.getBytes("UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        IOCtrlMessage msg = new IOCtrlMessage(RPToolUtil.getInstance().getDeviceSid(),
                1615, RPIOCtrlDefs.AW_V5TP_SetModeParam_cmd.combindContent(cmdId, paramValue, data), RPIOCtrlDefs.AW_V5TP_SetModeParam_cmd.getTotalSize());
        RPToolUtil.getInstance().sendIOCtrlMsg(msg);
    }

    //通用的订阅消息
    public Observable<IOCtrlReturnMsg> subscribeEvents(final int... eventIds) {

        // With no take, this emits every reply whose type is in eventIds until destory completes
        // the subject. For example, with ids 5 and 7 a type-7 reply passes and a type-6 reply is
        // dropped; with no ids nothing passes.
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

        return getRtnMsgSubject().filter(new Predicate<IOCtrlReturnMsg>() {
            @Override
            public boolean test(IOCtrlReturnMsg msg) throws Exception {
                // Every incoming reply, whatever its type, is parsed as a delete response here
                // only to log its value before the type check.
                RPIOCtrlDefs.AW_V5TP_FILE_DELETE_RESP resp = new RPIOCtrlDefs.AW_V5TP_FILE_DELETE_RESP(msg.getData());
                LogUtil.logVerboseWithTag(TAG, "删除文件" + filePath + "  value  " + resp.value);
                return respEventId == msg.getIOCTRLType();
            }
        }).take(1)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // An exception thrown here during subscription reaches the subscriber as
                        // onError.
                        byte[] bytesTemp = filePath.getBytes("UTF-8");

                        IOCtrlMessage msg = new IOCtrlMessage(RPToolUtil.getInstance().getDeviceSid(),
                                1828,
                                RPIOCtrlDefs.AW_cdr_handle_file.combindContent(bytesTemp),
                                RPIOCtrlDefs.AW_cdr_handle_file.getTotalSize());
                        LogUtil.logVerboseWithTag(TAG, "删除文件" + filePath + "  接收消息的Id " + respEventId);
                        RPToolUtil.getInstance().handleSendIOCtrlMsgToDevs(msg);
                    }
                });
    }

    /**
     * Completing the subject ends every open stream, including pending take(1) waits; nulling it
     * makes the next stream call create a new subject and re-register the listener.
     */
    public void destory() {
        if (rtnMsgSubject != null) {
            rtnMsgSubject.onComplete();
        }
        RPToolUtil.getInstance().setCallbackListener(null);
        rtnMsgSubject = null;
    }

    /**
     * Each reply goes to all current subscribers, and each subscriber applies its own type filter.
     */
    private RPToolUtil.RPToolCallbackListener mListener = new RPToolUtil.RPToolCallbackListener() {
        @Override
        public void handleRPToolCallback(IOCtrlReturnMsg msg) {
            LogUtil.logVerboseWithTag(TAG, "收到消息 " + msg.toString() + " " + EventDesc.eventMap.get(msg.getIOCTRLType()));
            rtnMsgSubject.onNext(msg);
        }
    };
}
