/*
 * Wraps one group's list of templates so the view model can cache and post it as a unit; toString
 * reports only the list's size.
 */
package com.dalrivio.lite.demo.fragment;

import androidx.annotation.NonNull;

import java.util.List;

public class IGroup {
    @NonNull
    public List templateInfoList;
    public IGroup(@NonNull List mAETemplateInfoList) {
        templateInfoList = mAETemplateInfoList;
    }

    @NonNull
    @Override
    public String toString() {
        return "IGroup{" +
                ", mAETemplateInfoList=" + templateInfoList.size() +
                '}';
    }
}
