// Stand-in for the MIIT device identifier SDK's IdSupplier: whether the device gives an OAID, and the OAID.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
