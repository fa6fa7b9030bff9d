/* Stand-in for the MSA OAID SDK (com.bun), not served on Maven Central: only the members this app calls. */
package com.bun.supplier;

/** Told whether the device supports OAID, with the identifier supplier (older package name). */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
