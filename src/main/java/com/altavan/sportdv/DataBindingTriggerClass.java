package com.altavan.sportdv;

import androidx.databinding.BindingBuildInfo;

/**
 * Marker class for the Data Binding Library.
 */
@BindingBuildInfo
public class DataBindingTriggerClass {
}
