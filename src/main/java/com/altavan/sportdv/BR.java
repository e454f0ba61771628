/*
 * Declares a public class BR with no members.
 */
package com.altavan.sportdv;

public class BR {
}
