/*
 * A fragment factory: newInstance stores the given NetWorkConfiguration in the argument bundle
 * under the key "configuration", and setCallback keeps a Callback whose interface declares no
 * methods.
 */
package com.dalrivio.camera.fragment.sticker;

import android.os.Bundle;

import com.dalrivio.base.BaseFragment;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;

/**
 * 贴纸配置界面
 */
@Deprecated
public class StickerFragment extends BaseFragment {
    public interface Callback {

    }

    public Callback callback;

    /**
     * Static, so one flag is shared by every instance; nothing in this class changes it.
     */
    public static boolean configured = false;

    public static StickerFragment newInstance(final NetWorkConfiguration configuration) {

        final StickerFragment stickerFragment = new StickerFragment();
        final Bundle args = new Bundle();
        args.putParcelable("configuration", configuration);
        stickerFragment.setArguments(args);
        return stickerFragment;
    }

    public void setCallback(final Callback callback) {
        this.callback = callback;
    }
}
