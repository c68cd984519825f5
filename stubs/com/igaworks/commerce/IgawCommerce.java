// Stand-in for the IGAWorks SDK (IgawCommon / Adbrix / LiveOps jars), not on Maven.
package com.igaworks.commerce;

public class IgawCommerce {
    public enum Currency {
        KR_KRW("KRW");

        private final String code;

        Currency(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public enum IgawPaymentMethod {
        MobilePayment
    }
}
