/*
 * Offers createBookFragment, which as written returns null for any listener.
 */
package com.pelvovik.utils;

import com.pelvovik.base.BaseFragment;
import com.pelvovik.listener.ItemBookListener;

public class SelectMediaHelper {

    public BaseFragment createBookFragment(ItemBookListener listener){
        return null;
    }

}
