package com.kingja.loadsir.callback;

/** Stand-in (LoadSir): the state that shows the registered content itself. */
public class SuccessCallback extends Callback {
    @Override
    public int onCreateView() {
        return 0;
    }
}
