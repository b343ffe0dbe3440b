/*
 * Base class for the Robolectric tests. Before each test it starts a local rates API server on a
 * free port and points Global.API_URL at it. After each test it stops that server together with
 * any server made by answerAll. The helpers read the preferences and the database the way the app
 * does, and waitFor and opened drive the main looper so that results posted from background
 * threads get delivered.
 */
package com.jalveno.currencyconvertercc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ratesapi.RatesApiServer;

/* starts the rates API stand-in and points the app at it */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
    Application app;
    RatesApiServer api;
    HttpServer other;

    @Before
    public void startApi() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port. API_URL is static, so each test must set it
        // again, or it would keep a previous test's address.
        api = new RatesApiServer(0);
        Global.API_URL = api.url();
    }

    @After
    public void stopApi()
    {
        api.stop();
        // other is set only in tests that called answerAll.
        if (other != null) {
            other.stop(0);
        }
    }

    /* points the app at a server that answers every call with body */
    void answerAll(String body) throws Exception
    {
        // Binds loopback on a free port and gives every path the same body. This server replaces
        // the normal API for the rest of the test.
        other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", ex -> RatesApiServer.answer(ex, body));
        other.start();
        Global.API_URL = "http://127.0.0.1:" + other.getAddress().getPort() + "/";
    }

    SharedPreferences prefs()
    {
        return app.getSharedPreferences("currpref", Context.MODE_PRIVATE);
    }

    /* stores currencies as Splash does: codes[i] named names[i] */
    void storeCurrencies(String[] codes, String[] names)
    {
        // On an empty table the ids follow array order, so the tests refer to the first currency
        // as "1", the second as "2" and so on.
        new dbhelper(app).addcurriso(codes, names);
    }

    /* how many rows the cursor holds; closes it */
    static int count(Cursor c)
    {
        int n = c.getCount();
        c.close();
        return n;
    }

    /* what a list's adapter holds, row by row */
    static List<Object> rows(ListView list)
    {
        List<Object> rows = new ArrayList<>();
        // getItem returns the adapter's item, which for the currency adapters is the code string.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        return rows;
    }

    /* lets Splash's waits pass until it opens the next screen */
    static Intent opened(Activity splash) throws InterruptedException
    {
        waitFor(() -> {
            // Each round moves the virtual clock forward 3 seconds, enough to pass one of Splash's
            // waits. peek leaves the intent queued, so the get below can still return it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        return shadowOf(splash).getNextStartedActivity();
    }

    /* runs the main looper until the condition holds: the app's work goes through background threads */
    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // The limit is 10 seconds of real time. The 20 ms sleep gives background threads time to
        // run before the looper is idled again.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
