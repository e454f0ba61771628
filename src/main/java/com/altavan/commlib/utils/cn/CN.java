package com.altavan.commlib.utils.cn;

/**
 * An item that can be sorted by the pinyin of its (Chinese or Latin) name.
 */
public interface CN {
    String chinese();
}
