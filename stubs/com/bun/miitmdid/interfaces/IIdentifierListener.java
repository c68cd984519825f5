// Stand-in for the MSA OAID SDK (msa_mdid AAR of the Mobile Security Alliance), not on Maven:
// the listener that receives the ids.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
