/*
 * Calls update_curr_service's onHandleIntent directly on the test thread and checks what it
 * stored. That is the quotes for the default currency set in the preferences, or nothing when no
 * default is set.
 */
package com.jalveno.currencyconvertercc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import ratesapi.RatesApiServer;

public class UpdateCurrServiceTest extends AppTestBase
{
    @Test
    public void storesTheDefaultCurrencysQuotes() throws Exception
    {
        prefs().edit().putString("defaultcurrisocode", "EUR").commit();
        Robolectric.setupService(update_curr_service.class).onHandleIntent(null);
        // stored by the time the service's work returns
        assertEquals(RatesApiServer.rate("EUR", "GBP"), Double.parseDouble(new dbhelper(app).getvalue("EURGBP")), 1e-9);
    }

    @Test
    public void storesNothingWithoutADefaultCurrency() throws Exception
    {
        Robolectric.setupService(update_curr_service.class).onHandleIntent(null);
        // With no defaultcurrisocode in the preferences, the value table stays empty.
        assertEquals(0, count(new dbhelper(app).getdata(dbhelper.TBLCURRENCYVALUES)));
    }
}
