package com.jalveno.currencyconvertercc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends AppTestBase
{
    Intent openedAfterWait(Splash splash)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartStoresTheListThenOpensGetLiveValue() throws Exception
    {
        Splash splash = Robolectric.setupActivity(Splash.class);
        dbhelper mydb = new dbhelper(app);
        waitFor(() -> {
            Cursor c = mydb.getdata(dbhelper.TBLCURRENCYISOCODE);
            int n = c.getCount();
            c.close();
            return n == 10;
        });
        Intent next = openedAfterWait(splash);
        assertEquals(Get_live_value.class.getName(), next.getComponent().getClassName());
    }
}
