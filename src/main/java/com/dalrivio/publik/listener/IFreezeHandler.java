/*
 * Empty interface with no methods; implementing it adds no behaviour.
 */
package com.dalrivio.publik.listener;

public interface IFreezeHandler {
}
