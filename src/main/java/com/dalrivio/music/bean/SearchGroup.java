/*
 * Declares an empty class with no fields or methods.
 */
package com.dalrivio.music.bean;

public class SearchGroup {

}
