/*
 * Empty holder class that declares no constants or other members.
 */
package com.sr.core;

public class IntentConstants {
}
