/*
 * opened takes the intent that Splash started. The target class is found from its component name
 * and built with that same intent, so its extras arrive. print walks the view tree depth first and
 * prints each visible TextView, which includes buttons and edit fields. Visibility is checked per
 * view only, so a visible text inside a hidden group still prints.
 */
package com.jalveno.currencyconvertercc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/*
 * The start here (not a test: the plain test run leaves it out): Robolectric hosts the app, the rates
 * API stand-in serves it on loopback. It starts Splash, lets its 3-second wait pass, starts the screen
 * that Splash opens and prints what that screen shows.
 * Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTestBase
{
    @Test
    public void start() throws Exception
    {
        Splash splash = Robolectric.setupActivity(Splash.class);
        Intent next = opened(splash);
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        print(screen.getWindow().getDecorView());
    }

    static void print(View view)
    {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
