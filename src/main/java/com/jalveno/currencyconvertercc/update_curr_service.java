/*
 * Refreshes stored exchange rates in the background when the service receives an intent.
 * onHandleIntent reads the default currency code from the "currpref" preferences and checks
 * connectivity through CHKInternet. It then calls updatecurr, which runs an AsyncTask that sends a
 * GET to the "live" path under Global.API_URL with that code as the source. When the response's
 * "success" flag is true, every entry of its "quotes" object, paired with the top-level
 * "timestamp", goes to dbhelper.DEFAULT_addcurrisovalue as three parallel arrays. updatecurr waits
 * for the task to finish before it returns.
 */
package com.jalveno.currencyconvertercc;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class update_curr_service extends IntentService {

    public update_curr_service() {
        // The name passed to super labels the IntentService worker thread.
        super("test-service");

    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences currpref = getSharedPreferences("currpref", Context.MODE_MULTI_PROCESS);
        String currisocode = currpref.getString("defaultcurrisocode", "").trim();

        // A missing preference defaults to "", and a whitespace-only value trims to "", so in both
        // cases no request is made.
        if (!currisocode.equals("")) {
            CHKInternet ci = new CHKInternet(getApplicationContext());
            boolean isInternetPresent = ci.isConnectingToInternet();

            if (isInternetPresent) {

                updatecurr(currisocode);

            }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    public void updatecurr(String cname) {
        class Asyncgetcuurisovalue extends AsyncTask<String, Void, Void> {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(String... params) {

                RequestParams rparams = new RequestParams();
                // SyncHttpClient makes client.get block until the handler has run, so
                // doInBackground returns only after the rows are written.
                AsyncHttpClient client = new SyncHttpClient();
                rparams.add("access_key", "YOUR_ACCESS_KEY");
                rparams.add("format", "1");
                rparams.add("source", params[0].trim());
                client.get(Global.API_URL + "live", rparams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {

                        try {
                            // A malformed body, or a missing "success", "quotes" or "timestamp"
                            // field, throws here and is caught at the end, leaving stored rates
                            // unchanged.
                            JSONObject json = new JSONObject(response);
                            boolean success = json.getBoolean("success");

                            if (success) {


                                ArrayList<String> currvaluename = new ArrayList<String>();
                                ArrayList<String> currvalue = new ArrayList<String>();
                                ArrayList<String> timestamp = new ArrayList<String>();


                                JSONObject currvaluelist = json.getJSONObject("quotes");
                                // Example: quotes {"USDEUR":"0.9","USDGBP":"0.8"} with timestamp T
                                // gives names [USDEUR, USDGBP], values [0.9, 0.8] and timestamps
                                // [T, T], so index i describes one quote in all three arrays.
                                JSONArray keys = currvaluelist.names();
                                for (int i = 0; i < keys.length(); i++) {
                                    currvaluename.add(keys.get(i).toString().trim());
                                    currvalue.add(currvaluelist.getString(keys.get(i).toString().trim()));
                                    // The same timestamp is added once per quote so the three
                                    // arrays keep equal length.
                                    timestamp.add(json.getString("timestamp"));

                                }

                                String[] arr_currvaluename = currvaluename.toArray(new String[currvaluename.size()]);
                                String[] arr_currvalue = currvalue.toArray(new String[currvalue.size()]);
                                String[] arr_timestamp = timestamp.toArray(new String[timestamp.size()]);


                                dbhelper mydb = new dbhelper(getApplicationContext());
                                try {
                                    mydb.DEFAULT_addcurrisovalue(arr_currvaluename, arr_currvalue, arr_timestamp);
                                } catch (Exception e) {

                                } finally {
                                    // Closing in finally releases the helper whether or not the
                                    // insert throws.
                                    mydb.close();
                                }

                            }
                        } catch (Exception ex) {

                        }
                    }
                });

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

            }
        }
        Asyncgetcuurisovalue currload = new Asyncgetcuurisovalue();
        try {
            // get() holds updatecurr, and so onHandleIntent, until the fetch and insert complete,
            // so the service is not stopped mid-update.
            currload.execute(cname).get();
        } catch (Exception e) {

        }


    }
}
