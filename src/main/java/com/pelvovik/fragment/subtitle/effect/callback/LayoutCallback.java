/*
 * Declares a single-method callback that hands a CaptionItem to whoever asks for it.
 */
package com.pelvovik.fragment.subtitle.effect.callback;

import com.alvaza.models.caption.CaptionItem;

public interface LayoutCallback{
CaptionItem getCaptionItem2();
}
