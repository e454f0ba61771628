/*
 * Holds only an empty nested Callback interface with no methods.
 */
package com.pelvovik.utils.pop;

public class PopExitMenuHelper {

   public interface Callback{

   }

}
