// Stand-in for the MSA OAID SDK (msa_mdid AAR of the Mobile Security Alliance), not on Maven:
// the supplier of the device's advertising ids.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    /** The device's open anonymous id, or null when the device gives none. */
    String getOAID();
}
