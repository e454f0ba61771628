/*
 * ThreadLocal whose per-thread starting value comes from the stored Supplier, which is called on a
 * thread's first get.
 */
package unnamed;

import java.util.function.Supplier;

public final class SupplierThreadLocal extends ThreadLocal {
    public final Supplier supplier;

    public SupplierThreadLocal(Supplier supplier) {
        this.supplier = supplier;
    }

    @Override // java.lang.ThreadLocal
    public Object initialValue() {
        return this.supplier.get();
    }
}
