package com.kingja.loadsir.core;

import android.content.Context;
import android.view.View;

/** Stand-in (LoadSir): changes a state page's view. */
public interface Transport {
    void order(Context context, View view);
}
