/*
 * Stand-in for the interface data binding generates per app (not served): this app's binding
 * adapters are all static, so it has no getters.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
