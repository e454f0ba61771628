/*
 * Has no fields or methods, so an instance carries nothing but its type.
 */
package com.altavan.sportdv.event;

public class Go9DeviceRecordEvent {
}
