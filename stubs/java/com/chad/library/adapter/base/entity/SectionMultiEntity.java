/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.entity.SectionMultiEntity),
 * which Maven Central does not serve: a section row whose items have several row types.
 */
package com.chad.library.adapter.base.entity;

public abstract class SectionMultiEntity<T> extends SectionEntity<T> implements MultiItemEntity {
    public SectionMultiEntity(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public SectionMultiEntity(T t) {
        super(t);
    }
}
