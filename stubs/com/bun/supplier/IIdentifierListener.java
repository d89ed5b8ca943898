// Stand-in for MSA OAID's listener, told whether the device supports OAID.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
