/*
 * Fetches filter category data in parallel and signals when all fetches have finished.
 * loadSortList builds a thread pool, skips the first category and submits one task for each
 * remaining category. Each task requests that category's data, parses it with SortModel and stores
 * it in resultMap under the category id. Each task then posts a debounced message to a main-thread
 * Handler, which sets finishedLiveData to true once the pool's completed count reaches the number
 * of submitted tasks. onCleared shuts the pool down and drops the Handler, so tasks that run late
 * post nothing.
 */
package com.dalrivio.camera.viewmodel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.api.SdkEntry;
import com.dalrivio.bean.ISortApi;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.publik.utils.ModeDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class FilterListViewModel extends ViewModel {

    public HashMap resultMap;
    public ThreadPoolExecutor threadPool;
    public List sortList;
    public final int threadCount = 2;
    public final AtomicInteger threadCounter = new AtomicInteger();
    public ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            // Numbers threads from 0 across the whole pool, so each thread name is distinct.
            return new Thread(r, "TextImage thread pool-" + threadCounter.getAndIncrement());
        }
    };
    public BlockingQueue workQueue;
    public RejectedExecutionHandler rejectionHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
            threadPoolExecutor.hashCode();
        }
    };
    public MutableLiveData<Boolean> finishedLiveData;

    public final int UPDATE_MESSAGE = 1;
    public Handler handler;

    public FilterListViewModel() {
        resultMap = new HashMap<>();
        finishedLiveData = new MutableLiveData<>();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == UPDATE_MESSAGE) {
                    // The first category is never submitted, so completion means size - 1 finished
                    // tasks. This check only runs when a task posts a message, and every task posts
                    // one after its request, with or without data.
                    if (threadPool != null && threadPool.getCompletedTaskCount() == sortList.size() - 1) {//第一项不加载，其余全部完成
                        finishedLiveData.setValue(true);
                    }
                }
            }
        };
    }

    private void execute(Runnable run) {
        threadPool.execute(run);
    }

    /**
     * 本地缓存的特效列表
     */
    public HashMap getResultMap() {
        return resultMap;
    }

    /**
     * 特效分类的排序列表
     */
    public List getSortList() {
        return sortList;
    }

    /**
     * 完成请求
     */
    public MutableLiveData<Boolean> getFinishedLiveData() {
        return finishedLiveData;
    }

    /**
     * 加载特效列表
     *
     * @param sortList 特效分类、排序列表
     */
    public void loadSortList(ArrayList sortList) {
        this.sortList = sortList;
        // The capacity equals the number of tasks submitted below, so the queue never holds more
        // than it can take. For 5 categories there are 4 tasks, a queue of 4 and 4 or 6 core
        // threads, so each task starts on its own thread.
        workQueue = new ArrayBlockingQueue(sortList.size() - 1);
        threadPool = new ThreadPoolExecutor(
                (CoreUtils.hasQ() ? threadCount * 3 : threadCount * 2),
                10, 2,
                TimeUnit.SECONDS,
                workQueue,
                threadFactory,
                rejectionHandler);
        final String geFilterUrl = SdkEntry.getService().getNetworkConfig().mAppDataUrl;
        //跳过第一项，其余进行数据加载
        for (int i = 1, len = sortList.size(); i < len; i++) {
            int finalI = i;
            execute(() -> {
                ISortApi api = (ISortApi) sortList.get(finalI);
                String data = ModeDataUtils.requestCategoryData(geFilterUrl, api.getType(), api.getId());
                if (!TextUtils.isEmpty(data)) {
                    ArrayList resultList = SortModel.parseData(data, api.getId(), api.getName(), api.getType());
                    // Tasks run on different threads, so writes to the shared HashMap are
                    // serialized by locking the map itself.
                    synchronized (resultMap) {
                        resultMap.put(api.getId(), resultList);
                    }
                }
                // Reads the field once, so onCleared setting it to null between the check and the
                // calls cannot cause a NullPointerException.
                Handler current = handler;
                if (current != null) {
                    // Dropping any pending message and reposting with a 100 ms delay turns a burst
                    // of posts into one check. This task is still running when it posts, so the
                    // delay also gives it time to be counted as completed.
                    current.removeMessages(UPDATE_MESSAGE);
                    current.sendEmptyMessageDelayed(UPDATE_MESSAGE, 100);
                }
            });
        }
    }

    @Override
    public void onCleared() {
        super.onCleared();
        try {
            // If loadSortList was never called, threadPool is null and the resulting
            // NullPointerException is caught below. shutdownNow interrupts requests that are still
            // running.
            threadPool.shutdownNow();
            threadPool = null;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        threadFactory = null;
    }
}
