/*
 * Empty class whose only content is the BindingBuildInfo annotation.
 */
package com.rallalia.zjbaseutils;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingTriggerClass {

}
