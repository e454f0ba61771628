package com.alvaza.recorder.api;

/** Marks the listener handed to a frame capture (shotPicture); the recorder keeps it with the capture request. */
public interface Callback {
}
