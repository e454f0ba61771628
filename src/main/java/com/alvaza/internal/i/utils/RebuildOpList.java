/*
 * Keeps a synchronized, duplicate-free list of pending rebuild operations, each packed into a long
 * with the operation code in the low 16 bits and a coefficient shifted into the bits above.
 * Callers add operations, can test whether any or a given code is pending, and drain the list
 * through readFromParcel, which serializes it together with an engine-update flag and then clears
 * it. A child removal cancels a still-pending addition of the same child instead of being queued.
 */
package com.alvaza.internal.i.utils;

import com.alvaza.internal.editor.utils.ParcelEx;

import java.util.ArrayList;

public class RebuildOpList {

    public final static int MOVEMENT_PARAMS_FLAG = 0x01;
    public final static int MOVEMENT_PAUSING_PARAMS_FLAG = 0x02;
    public final static int RESOURCE_UPDATE_REBUILD_FLAG = 0x03;
    public final static int TIMELINE_PARAMS_FLAG = 0x04;
    public final static int CHILD_ADD_FLAG = 0x05;
    public final static int CHILD_REMOVE_FLAG = 0x06;// 删除child时抵消尚未处理的添加
    public final static int CHILD_SORT_REBUILD_FLAG = 0x07; // 标记child层级变化
    public final static int SEO_INFO_CHANGED_REBUILD_FLAG = 0x08;
    public final static int AUDIO_PARAMS_REBUILD_FLAG = 0x09; // 标记音频参数修改

    private final ArrayList<Long> mRebuildOpList = new ArrayList<>();

    /**
     * Op码转换规则为 操作码（低0-15bit） + coef(16-31bit)
     */
    public synchronized boolean add(long op) {
        return add(op, 0);
    }

    public synchronized boolean exists() {
        return mRebuildOpList.size() > 0;
    }

    /**
     * Packs the coefficient above the code, so a duplicate is recognised only when both code and
     * coefficient match; the result is true both when the value is stored and when it was already
     * present.
     */
    public synchronized boolean add(long op, int coef) {
        long opCode = op;
        opCode |= (long) coef << 16;
        // For example, add(CHILD_ADD_FLAG, 3) stores 0x30005; a later add(CHILD_REMOVE_FLAG, 3)
        // finds 0x30005, removes it and stores nothing, while with no pending addition it stores
        // 0x30006.
        if (op == CHILD_REMOVE_FLAG) {
            long removeMask = CHILD_ADD_FLAG;
            removeMask |= (long) coef << 16;
            if (mRebuildOpList.contains(removeMask)) {
                mRebuildOpList.remove(removeMask);
                return true;
            }
        }
        if (mRebuildOpList.contains(opCode)) {
            return true;
        }
        return mRebuildOpList.add(opCode);
    }

    public synchronized boolean exists(int rebuildType) {
        for (Long op : mRebuildOpList) {
            // Only the operation code is compared, so this matches the code whatever coefficient
            // was packed with it.
            long mRebuildType = op 
                    & 0x0000ffff;// 清除高16bit
            if (mRebuildType == rebuildType) {
                return true;
            }
        }
        return false;
    }

    public synchronized byte[] readFromParcel(boolean updateEngine) {
        ParcelEx dest = ParcelEx.obtain();
        try {
            int size = mRebuildOpList.size();
            // Produces bytes when operations are pending or an engine update is requested even
            // with an empty list; otherwise returns null and leaves the list untouched.
            if (size > 0 || updateEngine) {
                dest.writeBoolean(updateEngine);
                dest.writeList(mRebuildOpList);
                reset();
                return dest.marshall();
            }
            return null;
        } finally {
            dest.recycle();
        }
    }


    public synchronized void reset() {
        mRebuildOpList.clear();
    }

}
