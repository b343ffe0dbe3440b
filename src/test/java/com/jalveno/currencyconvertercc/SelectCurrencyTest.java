/*
 * Tests Select_currency in its three modes, and Select_multi_currency. open stores USD, EUR and
 * GBP (ids 1 to 3), starts the screen with the mode extra, and waits until the list, which is
 * filled off the main thread, has an adapter. The tests then tap rows with performItemClick. They
 * check the result intent, the preferences, the database, the toasts, and whether the screen
 * finishes. The network cases use the local API server, answerAll for answers that cannot be
 * parsed, and a null active network for offline.
 */
package com.jalveno.currencyconvertercc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ratesapi.RatesApiServer;

public class SelectCurrencyTest extends AppTestBase
{
    Select_currency open(int mode) throws Exception
    {
        storeCurrencies(new String[]{"USD", "EUR", "GBP"}, new String[]{"United States Dollar", "Euro", "British Pound Sterling"});
        Intent i = new Intent(app, Select_currency.class).putExtra("rettuntoactivity", mode);
        Select_currency screen = Robolectric.buildActivity(Select_currency.class, i).setup().get();
        // The list is filled asynchronously, and its adapter is set only when loading is done.
        waitFor(() -> screen.lstcuurisolist.getAdapter() != null);
        return screen;
    }

    @Test
    public void listsTheCurrenciesAndSearchFiltersByCodeOrName() throws Exception
    {
        Select_currency screen = open(Global.TAG_RETURNTOACTIVITY_YES);
        // The rows are the codes in insertion order.
        assertEquals(Arrays.asList("USD", "EUR", "GBP"), rows(screen.lstcuurisolist));

        // The search action opens a search field that filters the list as its text changes.
        screen.toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        // "gb" matches the code GBP regardless of case.
        screen.edtSeach.setText("gb");
        assertEquals(Arrays.asList("GBP"), rows(screen.lstcuurisolist));
        // "euro" matches by name: Euro.
        screen.edtSeach.setText("euro");
        assertEquals(Arrays.asList("EUR"), rows(screen.lstcuurisolist));

        // The same action closes the search again. The full list comes back asynchronously, hence
        // the waitFor.
        screen.toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        waitFor(() -> screen.lstcuurisolist.getAdapter().getCount() == 3);

        // back closes an open search and stays
        screen.toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        screen.edtSeach.setText("gb");
        // Back with an open search closes the search instead of leaving the screen.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        waitFor(() -> screen.lstcuurisolist.getAdapter().getCount() == 3);
    }

    @Test
    public void modeYesReturnsTheTappedCurrency() throws Exception
    {
        Select_currency screen = open(Global.TAG_RETURNTOACTIVITY_YES);
        // Position 1 is EUR.
        screen.lstcuurisolist.performItemClick(null, 1, 1);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("EUR", result.getStringExtra("isocode"));
        assertEquals("Euro", result.getStringExtra("isoname"));
        // Home uses isoid to mark the currency in the database.
        assertEquals("2", result.getStringExtra("isoid"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void modeNoStoresTheDefaultCurrency() throws Exception
    {
        Select_currency screen = open(Global.TAG_RETURNTOACTIVITY_NO);
        // Position 2 is GBP. Its id, code and name go into the preferences that Get_live_value and
        // Home read.
        screen.lstcuurisolist.performItemClick(null, 2, 2);
        assertEquals("3", prefs().getString("defaultcurrid", ""));
        assertEquals("GBP", prefs().getString("defaultcurrisocode", ""));
        assertEquals("British Pound Sterling", prefs().getString("defaultcurrname", ""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void manualUpdateStoresTheTappedCurrencysQuotes() throws Exception
    {
        Select_currency screen = open(Global.TAG_MANULLYUPDATE);
        screen.lstcuurisolist.performItemClick(null, 0, 0);
        // The quote fetch runs in the background, and the screen finishes only once the quote is
        // stored.
        waitFor(screen::isFinishing);
        // The value is stored as text, so it is parsed and compared with the server's rate within
        // 1e-9.
        assertEquals(RatesApiServer.rate("USD", "EUR"), Double.parseDouble(new dbhelper(app).getvalue("USDEUR")), 1e-9);
    }

    @Test
    public void manualUpdateErrorsDismissTheDialogAndToast() throws Exception
    {
        // XAU is stored before open adds the other three.
        storeCurrencies(new String[]{"XAU"}, new String[]{"Gold"});
        Select_currency screen = open(Global.TAG_MANULLYUPDATE);
        // Tapping the first row ends in a toast, and the progress dialog must be closed again
        // afterwards.
        screen.lstcuurisolist.performItemClick(null, 0, 0);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertFalse(screen.pDialog.isShowing());

        // From here on, every request gets a body that cannot be parsed.
        answerAll("not json");
        screen.lstcuurisolist.performItemClick(null, 1, 1);
        // Waiting for the second toast keeps the first error's toast from being taken for this
        // one.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertFalse(screen.pDialog.isShowing());
        assertEquals("Something Went Wrong, Try Again Later", ShadowToast.getTextOfLatestToast());
        // An error keeps the screen open for another try.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void offlineHidesTheAdAndManualUpdateToasts() throws Exception
    {
        // With no active network, CHKInternet reports offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Select_currency screen = open(Global.TAG_MANULLYUPDATE);
        // While offline, the ad area is hidden.
        assertEquals(View.GONE, screen.adlayout.getVisibility());
        screen.lstcuurisolist.performItemClick(null, 0, 0);
        // The check happens before any request, so the toast is there right after the tap, with no
        // waiting.
        assertEquals("Connection Error,Unable to connect to the internet. Please check your settings ...",
                ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void multiSelectMarksSelectedRowsAndReturnsTheTappedCurrency() throws Exception
    {
        storeCurrencies(new String[]{"USD", "EUR"}, new String[]{"United States Dollar", "Euro"});
        // EUR, id 2, is marked before the screen loads.
        new dbhelper(app).setcurrismultiselected("2", 1);
        Select_multi_currency screen = Robolectric.setupActivity(Select_multi_currency.class);
        waitFor(() -> screen.lstcuurisolist.getAdapter() != null);

        ListAdapter adapter = screen.lstcuurisolist.getAdapter();
        // This FrameLayout is only a parent for inflation. A null convertView makes the adapter
        // inflate fresh rows.
        FrameLayout parent = new FrameLayout(app);
        assertFalse(((CheckBox) adapter.getView(0, null, parent).findViewById(R.id.chkmultiselected)).isChecked());
        // Only the marked row is checked.
        assertTrue(((CheckBox) adapter.getView(1, null, parent).findViewById(R.id.chkmultiselected)).isChecked());

        screen.lstcuurisolist.performItemClick(null, 1, 1);
        // The result carries the code and name, which Home reads as the new base.
        assertEquals("EUR", shadowOf(screen).getResultIntent().getStringExtra("isocode"));
        assertEquals("Euro", shadowOf(screen).getResultIntent().getStringExtra("isoname"));
    }
}
