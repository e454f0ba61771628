/*
 * Declares an empty class; only the type of an instance carries meaning.
 */
package com.altavan.community.event;

public class WarrantyDialogEvent {

}
