/*
 * Empty deprecated fragment; all behaviour comes from BaseFragment.
 */
package com.pelvovik.fragment.caption;

import com.pelvovik.fragment.edit.BaseFragment;

@Deprecated
public class IdentifyFragmentCaption extends BaseFragment {
}
