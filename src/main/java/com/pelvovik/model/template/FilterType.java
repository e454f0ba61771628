/*
 * Holds integer constants 11 to 14 naming four filter kinds.
 */
package com.pelvovik.model.template;

public class FilterType {
    public static final int FILTER_LOOKUP = 11;
    public static final int FILTER_PIXEL = 12;
    public static final int FILTER_CUBE = 13;
    public static final int FILTER_PAG = 14;
}
