/*
 * A process-wide event bus: post pushes any object into one PublishProcessor, and toFlowable gives
 * subscribers only the events of a given class. Subscribers see only events posted after they
 * subscribe.
 */
package com.altavan.commlib.utils;

import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

public class RxBus {
    /**
     * toSerialized lets post be called from several threads at once.
     */
    @SuppressWarnings("rawtypes")
    public final FlowableProcessor processor =
            PublishProcessor.create().toSerialized();

    public static RxBus getInstance() {
        return RxBusHolder.getInstance();
    }

    public static class RxBusHolder {
        public static final RxBus instance = new RxBus();

        public static RxBus getInstance() {
            return instance;
        }
    }

    public RxBus() {
    }

    public void post(Object object) {
        processor.onNext(object);
    }

    public Flowable toFlowable(Class type) {
        return processor.ofType(type);
    }
}
