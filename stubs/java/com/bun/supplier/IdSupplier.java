/* Stand-in for the MSA OAID SDK (com.bun), not served on Maven Central: only the members this app calls. */
package com.bun.supplier;

/** Supplies the device identifiers (older package name). */
public interface IdSupplier {
    String getOAID();
}
