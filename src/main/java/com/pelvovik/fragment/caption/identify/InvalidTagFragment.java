/*
 * Empty deprecated fragment; all behaviour comes from BaseFragment.
 */
package com.pelvovik.fragment.caption.identify;

import com.pelvovik.fragment.edit.BaseFragment;

@Deprecated
public class InvalidTagFragment extends BaseFragment {
}
