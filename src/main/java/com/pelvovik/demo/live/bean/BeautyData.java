/*
 * An empty bean class with no fields or methods.
 */
package com.pelvovik.demo.live.bean;

public class BeautyData {
}
