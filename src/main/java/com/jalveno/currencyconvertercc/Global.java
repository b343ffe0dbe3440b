/*
 * Shared values: the three modes for Select_currency and the base URL for rate requests. The URL
 * is not final, so the tests can point it at a local server.
 */
package com.jalveno.currencyconvertercc;

public class Global
{
    //modes of Select_currency, passed in the extra "rettuntoactivity"
    public static final int TAG_RETURNTOACTIVITY_YES = 0;
    public static final int TAG_RETURNTOACTIVITY_NO = 1;
    public static final int TAG_MANULLYUPDATE = 2;

    //address of the currency-rates web API
    public static String API_URL = "http://apilayer.net/api/";
}
