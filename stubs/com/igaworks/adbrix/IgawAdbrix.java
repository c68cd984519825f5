// Stand-in for the IGAWorks SDK (IgawCommon / Adbrix / LiveOps jars), not on Maven.
package com.igaworks.adbrix;

import android.content.Context;

import com.igaworks.IgawCommon;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductModel;

public class IgawAdbrix {
    /** Records the purchase for upload, with the user id set on IgawCommon. */
    public static void purchase(Context context, String orderId, IgawCommerceProductModel product,
            IgawCommerce.IgawPaymentMethod paymentMethod) {
        IgawCommon.record("purchase order=" + orderId + " product=" + product + " method=" + paymentMethod
                + " user=" + IgawCommon.getUserId());
    }
}
