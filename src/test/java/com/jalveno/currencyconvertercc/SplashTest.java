/*
 * Tests the choices Splash makes at start-up. With no stored currencies, it fetches the list from
 * the API and then opens Get_live_value. With currencies stored, it opens Get_live_value until
 * is1sttimeinhint is set, and Home after that. Being offline, an unsuccessful answer, or a failed
 * connection each show a toast and open nothing.
 */
package com.jalveno.currencyconvertercc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends AppTestBase
{
    /**
     * Moves the virtual clock past Splash's 3-second wait once. A null result means nothing was
     * opened in that time.
     */
    String openedAfterWait(Splash splash)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstStartStoresTheListThenOpensGetLiveValue() throws Exception
    {
        Splash splash = Robolectric.setupActivity(Splash.class);
        assertEquals(Get_live_value.class.getName(), opened(splash).getComponent().getClassName());
        // All ten currencies listed by the local server are stored.
        assertEquals(10, count(new dbhelper(app).getdata(dbhelper.TBLCURRENCYISOCODE)));
    }

    @Test
    public void laterStartsOpenHomeOnceTheHintIsDone()
    {
        // A stored list skips the fetch, so one wait is enough.
        storeCurrencies(new String[]{"USD"}, new String[]{"United States Dollar"});
        assertEquals(Get_live_value.class.getName(), openedAfterWait(Robolectric.setupActivity(Splash.class)));
        prefs().edit().putInt("is1sttimeinhint", 1).commit();
        assertEquals(Home.class.getName(), openedAfterWait(Robolectric.setupActivity(Splash.class)));
    }

    @Test
    public void offlineFirstStartToastsAndOpensNothing()
    {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Splash splash = Robolectric.setupActivity(Splash.class);
        // Offline is detected before any request, so the toast is already shown during setup.
        assertEquals("Connection Error,Unable to connect to the internet. Please check your settings ...",
                ShadowToast.getTextOfLatestToast());
        assertNull(openedAfterWait(splash));
    }

    @Test
    public void unsuccessfulAnswerToasts() throws Exception
    {
        // This answer parses, but with success false.
        answerAll("{\"success\":false}");
        Splash splash = Robolectric.setupActivity(Splash.class);
        // The toast comes from background work, so the looper is run until it appears.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something Went Wrong, Try Again Later", ShadowToast.getTextOfLatestToast());
        assertNull(openedAfterWait(splash));
    }

    @Test
    public void httpFailureToasts() throws Exception
    {
        // Stopping the server makes the request fail at the connection, which gives a different
        // toast.
        api.stop();
        Splash splash = Robolectric.setupActivity(Splash.class);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please Check Your Internet Connection And Try Again.", ShadowToast.getTextOfLatestToast());
        assertNull(openedAfterWait(splash));
    }
}
