package com.altavan.commlib.dialog;

/**
 * Declares an empty public class with no fields or methods.
 */
public class CommListMenuDialog {
}
