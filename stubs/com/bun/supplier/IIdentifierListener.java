/*
 * Stand-in for the device identifier (OAID) library, which no package registry serves: the
 * callback through which the device service answers.
 */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
