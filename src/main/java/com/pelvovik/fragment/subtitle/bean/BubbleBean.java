package com.pelvovik.fragment.subtitle.bean;

/**
 * The category and resource id of a caption bubble or text template, handed between the caption
 * panels through SubtitleTextFragmentViewModel.
 */
public class BubbleBean {
    private final String category;
    private final String resourceId;

    public BubbleBean(String category, String resourceId) {
        this.category = category;
        this.resourceId = resourceId;
    }

    public String getCategory() {
        return category;
    }

    public String getResourceId() {
        return resourceId;
    }
}
