/*
 * Stand-in for databinding-adapters' generated BR (not served): only the id every module shares.
 */
package androidx.databinding.library.baseAdapters;

public class BR {
    public static final int _all = 0;
}
