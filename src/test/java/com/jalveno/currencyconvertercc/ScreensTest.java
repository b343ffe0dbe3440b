/*
 * Robolectric tests of the screen flow. Get_live_value must hand over to Home once a default
 * currency is stored. Home must convert an amount into the marked currencies while currencies are
 * added, removed by long press, and the base is changed. Results are delivered with receiveResult,
 * and Home is paused and resumed around them as on a real return, so onResume redraws the list.
 */
package com.jalveno.currencyconvertercc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ScreensTest extends AppTestBase
{
    @Test
    public void getLiveValueOpensHomeOnceADefaultCurrencyIsChosen() throws Exception
    {
        storeCurrencies(new String[]{"USD"}, new String[]{"United States Dollar"});
        Get_live_value screen = Robolectric.setupActivity(Get_live_value.class);
        screen.findViewById(R.id.btnchoosecurr).performClick();
        Intent select = shadowOf(screen).getNextStartedActivity();
        // The selection screen must run in the mode that stores the default in the preferences
        // instead of returning it.
        assertEquals(Global.TAG_RETURNTOACTIVITY_NO, select.getIntExtra("rettuntoactivity", -1));

        // backing out without a choice
        shadowOf(screen).receiveResult(select, Activity.RESULT_CANCELED, null);
        // Nothing is stored yet, so the cancelled result neither opens Home nor finishes the
        // screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        // Runs the selection screen with the same intent, so it stores the tapped first currency,
        // USD, as the default.
        Select_currency selectScreen = Robolectric.buildActivity(Select_currency.class, select).setup().get();
        waitFor(() -> selectScreen.lstcuurisolist.getAdapter() != null);
        selectScreen.lstcuurisolist.performItemClick(null, 0, 0);
        // The result is still RESULT_CANCELED. Get_live_value looks only at the stored default, so
        // this is enough to move on.
        shadowOf(screen).receiveResult(select, Activity.RESULT_CANCELED, null);

        assertEquals(update_curr_service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The hint flag lets Splash open Home directly on the next start.
        assertEquals(1, prefs().getInt("is1sttimeinhint", 0));
        assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void homeConvertsTheAmountIntoEachMarkedCurrency()
    {
        dbhelper mydb = new dbhelper(app);
        storeCurrencies(new String[]{"USD", "EUR", "GBP"}, new String[]{"United States Dollar", "Euro", "British Pound Sterling"});
        // The quotes carry a time in seconds, so the last-update label has something to format.
        mydb.DEFAULT_addcurrisovalue(new String[]{"USDEUR", "USDGBP", "EURGBP"}, new String[]{"0.92", "0.79", "0.86"},
                new String[]{"1700000000", "1700000000", "1700000000"});
        // Marks EUR (id 2) and GBP (id 3).
        mydb.setcurrismultiselected("2", 1);
        mydb.setcurrismultiselected("3", 1);
        prefs().edit().putString("defaultcurrisocode", "USD").putString("defaultcurrname", "United States Dollar").commit();

        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        // onCreate starts the rate update service every time the screen is created.
        assertEquals(update_curr_service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        home.edtamount.setText("10");
        // Amount 10 times 0.92 and 0.79 gives 9.20 and 7.90.
        assertEquals(Arrays.asList("EUR   9.20", "GBP   7.90"), rows(home.lstmulticurr));
        assertFalse(home.txtlastupdate.getText().toString().isEmpty());

        // add USD: it is listed, without a stored quote
        home.findViewById(R.id.btnaddcurr).performClick();
        Intent select = shadowOf(home).getNextStartedActivity();
        assertEquals(Global.TAG_RETURNTOACTIVITY_YES, select.getIntExtra("rettuntoactivity", -1));
        // Pausing first and resuming after the result repeats a real return, so the redraw in
        // onResume picks up the newly marked USD.
        controller.pause();
        shadowOf(home).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("isoid", "1"));
        controller.resume();
        // There is no USDUSD quote, so USD is listed without an amount.
        assertEquals(Arrays.asList("USD", "EUR   9.20", "GBP   7.90"), rows(home.lstmulticurr));

        // a long press takes it off again
        home.lstmulticurr.getOnItemLongClickListener().onItemLongClick(home.lstmulticurr, null, 0, 0);
        assertEquals(Arrays.asList("EUR   9.20", "GBP   7.90"), rows(home.lstmulticurr));

        // a new base from Select_multi_currency
        home.txtbasecurr.performClick();
        Intent multi = shadowOf(home).getNextStartedActivity();
        controller.pause();
        shadowOf(home).receiveResult(multi, Activity.RESULT_OK, new Intent().putExtra("isocode", "EUR").putExtra("isoname", "Euro"));
        controller.resume();
        assertEquals("EUR - Euro", home.txtbasecurr.getText().toString());
        // With base EUR there is no EUREUR quote, and EURGBP 0.86 times 10 gives 8.60.
        assertEquals(Arrays.asList("EUR", "GBP   8.60"), rows(home.lstmulticurr));
    }
}
