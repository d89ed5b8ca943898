// Stand-in for MSA OAID's id supplier.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
