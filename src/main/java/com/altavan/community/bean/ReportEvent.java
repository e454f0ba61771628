/*
 * Declares an empty class; instances carry no data, only their type.
 */
package com.altavan.community.bean;

public class ReportEvent {

}
