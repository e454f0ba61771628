package com.pelvovik.api;

/**
 * Supplies the speech service's access token when no fixed keys are set
 * (see com.pelvovik.mvp.model.SubtitleFragmentModel).
 */
public interface TokenCallback {
}
