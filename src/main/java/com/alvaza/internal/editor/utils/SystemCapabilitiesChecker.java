/*
 * Answers two device capability queries from the global message dispatch. One asks whether the
 * default display supports a given HDR type. The other gives a maximum number of concurrent video
 * decoder instances, found over decoders for AVC, HEVC and VP9. Each answer is computed on first
 * request and cached in the single instance from getInstance, and later calls only read the cache.
 */
package com.alvaza.internal.editor.utils;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.SparseArray;
import android.view.Display;

import com.alvaza.internal.editor.EnhanceVideoEditor;

public class SystemCapabilitiesChecker implements EnhanceVideoEditor.GlobalMessageListener {
    private static final int GLOBAL_MSG_SYSTEM_CAPABILITIES = 4;
    /**
     * Sub-codes passed as what to onHandleMessage; GLOBAL_MSG_SYSTEM_CAPABILITIES is the group
     * code that getWhat reports.
     */
    private static final int HDR_CAPABILITIES = 1;
    private static final int MEDIA_CODER_MAX_INSTANCE = 2;

    private static SystemCapabilitiesChecker sCapabilitiesChecker;

    private boolean mHDRTypesChecked = false;
    private boolean mCodecMaxInstancesChecked = false;
    /**
     * Stays null when the platform or context gives no HDR data, so HDR queries then return null.
     */
    private int[] mSupportedHdrTypes = null;
    /**
     * Only key 0 is ever stored or read.
     */
    private final SparseArray<Integer> mMaxSupportedInstances = new SparseArray<>();

    /**
     * Takes the minimum reported instance count over every counted decoder and listed type. For
     * example, decoders reporting 16 and 32 give 16, which is then halved to 8. With no reports
     * the value is 3. Below Android M nothing is stored, so the query returns null, but the flag
     * is still set.
     */
    private void checkMaxSupportedInstances(final int instances) {
        if (!mCodecMaxInstancesChecked) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                MediaCodecList mcl = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
                MediaCodecInfo[] codecInfos = mcl.getCodecInfos();
                int maxSupportedInstances = Integer.MAX_VALUE;
                for (MediaCodecInfo codecInfo : codecInfos) {
                    // Encoders are skipped. From Android Q, software decoders are skipped too; on
                    // earlier versions every decoder counts.
                    if (codecInfo.isEncoder()
                            || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !codecInfo.isHardwareAccelerated())) {
                        continue;
                    }
                    for (String t : MIME_TYPE_CHECK_LIST) {
                        try {
                            final MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType(t);
                            if (caps != null) {
                                maxSupportedInstances = Math.min(maxSupportedInstances, caps.getMaxSupportedInstances());
                            }
                        } catch (RuntimeException e) {
                            // Ignore this MIME type if getCapabilitiesForType() throws
                        }
                    }
                }
                if (maxSupportedInstances == Integer.MAX_VALUE) {
                    maxSupportedInstances = 3;
                }
                if (maxSupportedInstances >= 10) {
                    // Report only half of large values
                    maxSupportedInstances /= 2;
                }
                mMaxSupportedInstances.put(0, maxSupportedInstances);
            }
            // Set on every path, so the codec list is scanned at most once per instance.
            mCodecMaxInstancesChecked = true;
        }
    }

    private final String[] MIME_TYPE_CHECK_LIST = {
            MediaFormat.MIMETYPE_VIDEO_AVC,
            MediaFormat.MIMETYPE_VIDEO_HEVC,
            MediaFormat.MIMETYPE_VIDEO_VP9,
    };

    private SystemCapabilitiesChecker() {
    }

    public static SystemCapabilitiesChecker getInstance() {
        if (sCapabilitiesChecker == null) {
            sCapabilitiesChecker = new SystemCapabilitiesChecker();
        }
        return sCapabilitiesChecker;
    }


    @Override
    public int getWhat() {
        return GLOBAL_MSG_SYSTEM_CAPABILITIES;
    }

    @Override
    public Object onHandleMessage(int what, int arg1, Object arg2) {
        // arg1 is the HDR type to look up. Returns true when it is listed and falls through to
        // null otherwise, never false.
        if (HDR_CAPABILITIES == what) {
            if (!mHDRTypesChecked) {
                // Without a context the flag stays unset, so a later call tries again.
                if (EnhanceVideoEditor.getContext() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        DisplayManager mDisplayManager;
                        mDisplayManager = (DisplayManager) EnhanceVideoEditor.getContext()
                                .getSystemService(Context.DISPLAY_SERVICE);
                        if (mDisplayManager != null) {
                            Display display = mDisplayManager.getDisplay(Display.DEFAULT_DISPLAY);
                            Display.HdrCapabilities hdrCapabilities = display.getHdrCapabilities();
                            if (hdrCapabilities != null) {
                                mSupportedHdrTypes = hdrCapabilities.getSupportedHdrTypes();
                            }
                        }
                    }
                    mHDRTypesChecked = true;
                }
            }
            if (mSupportedHdrTypes != null) {
                int size = mSupportedHdrTypes.length;
                for (int i = 0; i < size; i++) {
                    if (mSupportedHdrTypes[i] == arg1) {
                        return true;
                    }
                }
            }
        } else if (MEDIA_CODER_MAX_INSTANCE == what) {
            // Returns the cached Integer, or null when nothing was stored.
            checkMaxSupportedInstances(arg1);
            return mMaxSupportedInstances.get(0);
        }
        return null;
    }
}
