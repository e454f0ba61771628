package com.alvaza.recorder.api;

/** Control of an AE template (BelveZa) layer on the camera preview. */
public interface RecorderBelveZaCtrl extends RecorderResourceCtrlBase {

    /** Where and how the template is attached when added; null uses the defaults. */
    class Parameters {
    }
}
