/* Stand-in for the MSA OAID SDK (com.bun), not served on Maven Central: only the members this app calls. */
package com.bun.miitmdid.interfaces;

/** Supplies the device identifiers. */
public interface IdSupplier {
    String getOAID();
}
