/*
 * Decides at launch whether the local currency table needs seeding. If the table is empty and a
 * connection is reported, Asyncgetcuuriso requests the "list" endpoint and parses the "currencies"
 * object into code/name pairs. It stores them through dbhelper.addcurriso and then starts the
 * splash timer; with no connection it only shows a toast and does not navigate. If the table
 * already has rows, waitingsplash runs directly. After SPLASH_TIME_OUT milliseconds the timer
 * opens Home, also scheduling an interstitial, when the "is1sttimeinhint" preference equals 1, and
 * Get_live_value otherwise.
 */
package com.jalveno.currencyconvertercc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Splash extends Activity
{
    /**
     * Delay before navigating: 3000 ms, i.e. 3 seconds.
     */
    private static int SPLASH_TIME_OUT = 3000;
    CHKInternet ci;

    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_splash);

        ci=new CHKInternet(this);
        dbhelper mydb=new dbhelper(this);
        Cursor c=mydb.getdata(mydb.TBLCURRENCYISOCODE);
        // A row count of zero means the currency list has never been stored, so it must be
        // downloaded before moving on.
        if(c.getCount()==0)
        {
            boolean isInternetPresent = ci.isConnectingToInternet();
            if (isInternetPresent)
            {
                new Asyncgetcuuriso().execute();
            }
            else
            {
                // Nothing in this class navigates on this path, so the activity stays on the
                // splash layout.
                Toast.makeText(getApplicationContext(),
                        "Connection Error,Unable to connect to the internet. Please check your settings ...",
                        Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            waitingsplash();
        }
        // Closed right after the count check; the background task opens its own helper for the
        // insert.
        c.close();
        mydb.close();



    }

    public void waitingsplash()
    {
        // Handler created on the main thread, either from onCreate or via runOnUiThread, so run
        // executes on the UI thread after the delay.
        new Handler().postDelayed(new Runnable() {

            @Override
                    /*
                     * Showing splash screen with a timer.
                     */
            public void run()
            {
                SharedPreferences pref=getApplicationContext().getSharedPreferences("currpref", MODE_PRIVATE);
                // Defaults to 0 when the key was never written, so a first launch goes to
                // Get_live_value rather than Home.
                int is1sttimeinhint=pref.getInt("is1sttimeinhint",0);
                if(is1sttimeinhint==1)
                {
                    // Schedules the interstitial before starting Home and finishing this activity.
                    callads();
                    Intent i = new Intent(Splash.this, Home.class);
                    startActivity(i);
                    Splash.this.finish();
                }
                else
                {
                    Intent i = new Intent(Splash.this, Get_live_value.class);
                    startActivity(i);
                    Splash.this.finish();
                }
            }
        }, SPLASH_TIME_OUT);
    }

    public void callads() {
        // The ad unit id comes from the strbigads_id string resource.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.strbigads_id));


        // Waits 15000 ms (15 s) before requesting the ad; onAdLoaded then shows it once isLoaded
        // confirms it is ready.
        int timeDelayed = 15000;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice("YOUR_TEST_DEVICE_ID").build();
                mInterstitialAd.loadAd(adRequest);

                // Listen for any events
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Done loading ad, now you can show it if you wish
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    }

                });
            }
        }, timeDelayed);
    }



    /**
     * doInBackground only starts the HTTP request: the client returns immediately and delivers the
     * response to the handler later. That is why onPostExecute has nothing to act on.
     */
    private class Asyncgetcuuriso extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            RequestParams rparams = new RequestParams();
            AsyncHttpClient client = new AsyncHttpClient();
            // Query parameters sent with the request to Global.API_URL + "list".
            rparams.add("access_key", "YOUR_ACCESS_KEY");
            rparams.add("format", "1");

            client.get(Global.API_URL + "list", rparams, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String response)
                {
                    Log.e("---------------", "-----------\n" + response);
                    //an unsuccessful or unreadable answer
                    Runnable showerror = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(Splash.this,"Something Went Wrong, Try Again Later",Toast.LENGTH_SHORT).show();
                        }
                    };
                    try
                    {
                        // Parse the JSON response
                        JSONObject json = new JSONObject(response);
                        // Expected shape: {"success": true, "currencies": {"USD": "United States
                        // Dollar", ...}}, where each key is a code and each value its name.
                        boolean success = json.getBoolean("success");
                        if(success)
                        {
                            ArrayList<String> isocode = new ArrayList<>();
                            ArrayList<String> isofullname = new ArrayList<>();

                            JSONObject currlist = json.getJSONObject("currencies");
                            // names() yields the keys of the currencies object; each key becomes a
                            // code and its value the matching name, at the same index in both
                            // lists.
                            JSONArray keys = currlist.names();
                            for (int i = 0; i < keys.length(); i++)
                            {
                                // loop through each object
                                isocode.add(keys.get(i).toString().trim());
                                isofullname.add(currlist.getString(keys.get(i).toString().trim()));
                            }
                            String[] arr_isocode=isocode.toArray(new String[isocode.size()]);
                            String[] arr_isofullname=isofullname.toArray(new String[isofullname.size()]);
                            dbhelper mydb=new dbhelper(Splash.this);
                            try
                            {
                                // An exception from the insert is swallowed, and finally still
                                // starts the timer, so navigation proceeds either way.
                                mydb.addcurriso(arr_isocode,arr_isofullname);

                            }
                            catch (Exception ex)
                            {

                            }
                            finally
                            {
                                mydb.close();
                                // Posted to the UI thread so that the Handler created in
                                // waitingsplash is bound to the main looper.
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        waitingsplash();
                                    }
                                });
                            }
                        }
                        else
                        {
                            // A response with success false shows the generic error toast and does
                            // not navigate.
                            runOnUiThread(showerror);
                        }

                    }
                    catch (Exception e)
                    {
                        // Any parse failure, such as a response that is not JSON or lacks
                        // "success" or "currencies", ends in the same toast.
                        runOnUiThread(showerror);
                    }

                }
                @Override
                public void onFailure(int statusCode, Throwable error, String content)
                {
                    super.onFailure(statusCode, error, content);
                    // A request failure shows a connection toast and likewise leaves the user on
                    // the splash screen.
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            Toast.makeText(Splash.this,"Please Check Your Internet Connection And Try Again.",Toast.LENGTH_SHORT).show();
                        }});

                }

            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {

        }
    }
}
