/*
 * Holds a country or region name together with its dial code.
 */
package app.account.model;

public class CountryInfo {
    /**
     *  国家或者地区的名称
     */
    public String name;
    /**
     *  电话区号
     */
    public String dialCode;

}
