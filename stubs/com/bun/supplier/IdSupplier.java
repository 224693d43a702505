/*
 * Stand-in for the device identifier (OAID) library, which no package registry serves: the
 * supplier of the identifiers the device service answers with. Only the member the SDK calls.
 */
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
