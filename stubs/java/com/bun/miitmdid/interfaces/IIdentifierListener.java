/* Stand-in for the MSA OAID SDK (com.bun), not served on Maven Central: only the members this app calls. */
package com.bun.miitmdid.interfaces;

/** Told whether the device supports OAID, with the identifier supplier. */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
