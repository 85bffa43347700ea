// Stand-in for the MIIT device identifier SDK's IIdentifierListener: receives the identifier result.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
