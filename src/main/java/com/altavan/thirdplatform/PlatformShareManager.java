/*
 * Has only an empty public constructor, with no state or behaviour.
 */
package com.altavan.thirdplatform;

public class PlatformShareManager {

    public PlatformShareManager() {

    }


}
