/*
 * Empty class whose only job is to carry the BindingBuildInfo annotation.
 */
package com.teltevan.biz.android;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingTriggerClass {
}
