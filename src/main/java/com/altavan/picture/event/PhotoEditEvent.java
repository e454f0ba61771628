/*
 * Event wrapping a raw, untyped list of items for subscribers to read through getItems. The
 * constructor replaces the default empty list with the caller's list.
 */
package com.altavan.picture.event;

import java.util.ArrayList;
import java.util.List;

public class PhotoEditEvent {
    public List items = new ArrayList();

    public PhotoEditEvent(List items) {
        this.items = items;
    }

    public List getItems() {
        return items;
    }
}
