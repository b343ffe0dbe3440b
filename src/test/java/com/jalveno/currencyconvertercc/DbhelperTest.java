/*
 * Checks dbhelper's rules for the currency table: no duplicate codes, access in code order, and
 * multi-select flags. It also checks the value table: one row per pair that is replaced on update,
 * single-pair refresh, and full replacement.
 */
package com.jalveno.currencyconvertercc;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;

public class DbhelperTest extends AppTestBase
{
    /**
     * Reads the code from the first row and closes the cursor, so the cursor cannot be used
     * afterwards.
     */
    static String firstCode(Cursor c)
    {
        c.moveToFirst();
        String code = c.getString(c.getColumnIndex(dbhelper.CURRENCYISO));
        c.close();
        return code;
    }

    @Test
    public void currencyTableRules()
    {
        dbhelper mydb = new dbhelper(app);
        mydb.addcurriso(new String[]{"USD", "EUR"}, new String[]{"United States Dollar", "Euro"});
        // EUR comes a second time, so only GBP is added, giving three rows.
        mydb.addcurriso(new String[]{"EUR", "GBP"}, new String[]{"Euro", "British Pound Sterling"});
        assertEquals(3, count(mydb.getdata(dbhelper.TBLCURRENCYISOCODE)));

        // getonebyonecurrisodata(i) returns the i-th currency in code order, not in insertion
        // order.
        assertEquals("EUR", firstCode(mydb.getonebyonecurrisodata(0)));
        assertEquals("GBP", firstCode(mydb.getonebyonecurrisodata(1)));
        assertEquals("USD", firstCode(mydb.getonebyonecurrisodata(2)));

        // Ids follow insertion order: USD 1, EUR 2, GBP 3. Marking 1 and then clearing it leaves
        // only GBP selected.
        mydb.setcurrismultiselected("3", 1);
        mydb.setcurrismultiselected("1", 1);
        mydb.setcurrismultiselected("1", 0);
        Cursor multi = mydb.getmulticurrdata();
        // The count is taken before firstCode closes the cursor.
        assertEquals(1, multi.getCount());
        assertEquals("GBP", firstCode(multi));
    }

    @Test
    public void valueTableRules()
    {
        dbhelper mydb = new dbhelper(app);
        mydb.DEFAULT_addcurrisovalue(new String[]{"USDEUR"}, new String[]{"0.9"}, new String[]{"100"});
        // USDEUR is replaced and USDGBP is added, keeping two rows. The newer value and time win.
        mydb.DEFAULT_addcurrisovalue(new String[]{"USDEUR", "USDGBP"}, new String[]{"0.92", "0.79"}, new String[]{"200", "200"});
        assertEquals(2, count(mydb.getdata(dbhelper.TBLCURRENCYVALUES)));
        assertEquals("0.92", mydb.getvalue("USDEUR"));
        assertEquals("200", mydb.getlastupdate("USDEUR"));

        // refresh_currency changes one pair only, so USDGBP keeps 0.79.
        mydb.refresh_currency("USDEUR", "0.95", "300");
        assertEquals("0.95", mydb.getvalue("USDEUR"));
        assertEquals("300", mydb.getlastupdate("USDEUR"));
        assertEquals("0.79", mydb.getvalue("USDGBP"));

        // A full refresh drops every earlier pair, and looking up a missing pair returns the empty
        // string.
        mydb.ALL_addcurrisovalue(new String[]{"EURUSD"}, new String[]{"1.08"}, new String[]{"400"});
        assertEquals("", mydb.getvalue("USDEUR"));
        assertEquals("1.08", mydb.getvalue("EURUSD"));
        assertEquals("", mydb.getlastupdate("USDGBP"));

        // a failed full refresh keeps the old values
        mydb.ALL_addcurrisovalue(new String[]{"GBPUSD"}, new String[]{null}, new String[]{"500"});
        assertEquals("1.08", mydb.getvalue("EURUSD"));
    }
}
