/*
 * Lets the user pick a currency from the locally stored ISO list, with a toolbar search that
 * filters it as they type. loadcurrisolist reads the list in the background into three parallel
 * lists (_cid, _cisocode, _cisoname), which stay aligned by index, and the search filter builds
 * filtered copies from them. What a tap does depends on activityreturntype, which comes from the
 * launching intent. A tap either returns the choice as an activity result, saves it as the default
 * currency in the "currpref" preferences, or has Asyncgetcuurisovalue fetch live rates for that
 * currency, store them and close. Both tasks share one ProgressDialog, which each shows and every
 * finishing path must dismiss.
 */
package com.jalveno.currencyconvertercc;

import Adapter.sel_curr_Customlistadapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Select_currency extends ActionBarActivity {
    LinearLayout adlayout;
    AdView adView;
    AdRequest adRequest;
    CHKInternet ci;
    private boolean isSearchOpened = false;
    Toolbar toolbar;
    TextView toolbar_title;
    private MenuItem mSearchAction;
    EditText edtSeach;
    ListView lstcuurisolist;
    /**
     * The three lists are parallel: index i in each describes the same currency row. Search
     * filtering and the tap handlers read them by the same position, so any change must add or
     * remove at the same index in all three.
     */
    ArrayList<String> _cid = new ArrayList<String>();
    ArrayList<String> _cisocode = new ArrayList<String>();
    ArrayList<String> _cisoname = new ArrayList<String>();
    Typeface facesb, face;
    /**
     * Starts as TAG_RETURNTOACTIVITY_YES, but onCreate overwrites it with the intent's
     * "rettuntoactivity" extra, which is 0 when that key is absent. It selects one of three tap
     * behaviours: return a result, save a default, or run a manual rate update.
     */
    int activityreturntype = Global.TAG_RETURNTOACTIVITY_YES;
    /**
     * One non-cancelable dialog is shared by both tasks: onPreExecute shows it and the completion
     * paths dismiss it, so a path that skips dismiss leaves the screen blocked.
     */
    ProgressDialog pDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_select_currency);
        // ADJUST_PAN pans the window instead of resizing the layout when the keyboard opens for
        // the search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ci = new CHKInternet(this);
        pDialog = new ProgressDialog(this, R.style.NewDialog);
        pDialog.setMessage("Please Wait");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        //create font
        facesb = Typeface.createFromAsset(getAssets(), "fonts/custfontsemibold.ttf");
        face = Typeface.createFromAsset(getAssets(), "fonts/custfont.ttf");

        //Load Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.iconback));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Title
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(facesb);
        toolbar_title.setText(getResources().getString(R.string.title_sel_curr));
        lstcuurisolist = (ListView) findViewById(R.id.lstselcurrency);

        adlayout = (LinearLayout) findViewById(R.id.adlayout);
        Intent i = getIntent();
        // Extras are required. With none the activity finishes, but finish() does not return, so
        // the ad code below still runs.
        if (i.getExtras() != null) {
            activityreturntype = i.getIntExtra("rettuntoactivity", 0);
            // Loading starts only after the mode is read, because the tap listener installed when
            // loading ends reads activityreturntype.
            new loadcurrisolist().execute();
        } else {
            finish();
        }
        //ad code
        adView = (AdView) findViewById(R.id.adView);
        System.gc();
        // An ad is requested only when a connection is present. Otherwise the ad container is set
        // to GONE so it takes no space.
        boolean isInternetPresent = ci.isConnectingToInternet();
        if (isInternetPresent) {
            adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
            adView.loadAd(adRequest);
        } else {
            adlayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Kept so handleMenuSearch can swap this item's icon between the open-search and
        // close-search images.
        mSearchAction = menu.findItem(R.id.action_search);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routing the up arrow through onBackPressed means it first closes an open search
                // instead of leaving the screen.
                onBackPressed();
                break;
            case R.id.action_search:
                handleMenuSearch();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the search bar, and isSearchOpened picks the branch and is flipped at the end of
     * each. Closing restores the title, hides the keyboard and reloads the full list. Opening
     * swaps the title for the search_bar custom view and attaches a watcher that refilters on each
     * change.
     */
    protected void handleMenuSearch() {
        ActionBar action = getSupportActionBar();//get the actionbar

        if (isSearchOpened) { //test if the search is open
            action.setDisplayShowCustomEnabled(false); //disable a custom view inside the actionbar
            toolbar_title.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtSeach.getWindowToken(), 0);

            mSearchAction.setIcon(getResources().getDrawable(R.mipmap.ic_open_search));

            isSearchOpened = false;
            // A reload is needed because the filter replaced the list's adapter and click
            // listener. This puts back the full rows and a listener that reads the full lists.
            new loadcurrisolist().execute();
        } else { //open the search entry
            action.setDisplayShowCustomEnabled(true); //enable it to display a
            // custom view in the action bar.
            action.setCustomView(R.layout.search_bar);//add the custom view
            action.setDisplayShowTitleEnabled(false); //hide the title
            toolbar_title.setVisibility(View.GONE);
            edtSeach = (EditText) action.getCustomView().findViewById(R.id.edtSearch); //the text editor

            edtSeach.setTypeface(face);
            edtSeach.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_open_search, 0, 0, 0);

            edtSeach.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // New filtered lists are made on every text change and captured by the click
                    // listener below. A tap position therefore indexes the rows currently shown,
                    // not the full lists.
                    final ArrayList<String> _tempcid = new ArrayList<String>();
                    final ArrayList<String> _tempcisocode = new ArrayList<String>();
                    final ArrayList<String> _tempisocname = new ArrayList<String>();
                    //do your search here
                    _tempcid.clear();
                    _tempcisocode.clear();
                    _tempisocname.clear();
                    String[] tempallcid, tempallcisocode, tempallcname;

                    // A row matches when the trimmed, lower-cased query is a substring of its ISO
                    // code or its name. For example "eu" matches code "EUR" or any name containing
                    // "eu". An empty query matches every row, because every string contains "".
                    for (int i = 0; i < _cisocode.size(); i++) {
                        int flg = 0;
                        if (_cisocode.get(i).trim().toLowerCase().contains(edtSeach.getText().toString().trim().toLowerCase())) {
                            flg = 1;
                        }
                        if (_cisoname.get(i).trim().toLowerCase().contains(edtSeach.getText().toString().trim().toLowerCase())) {
                            flg = 1;
                        }

                        if (flg == 1) {
                            _tempcid.add(_cid.get(i));
                            _tempcisocode.add(_cisocode.get(i));
                            _tempisocname.add(_cisoname.get(i));
                        }

                    }
                    tempallcid = _tempcid.toArray(new String[_tempcid.size()]);
                    tempallcisocode = _tempcisocode.toArray(new String[_tempcisocode.size()]);
                    tempallcname = _tempisocname.toArray(new String[_tempisocname.size()]);

                    // A fresh adapter is built from the filtered arrays on each change, so the
                    // list always mirrors the current query.
                    sel_curr_Customlistadapter adp = new sel_curr_Customlistadapter(Select_currency.this, tempallcid, tempallcisocode, tempallcname);
                    lstcuurisolist.setAdapter(adp);
                    lstcuurisolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Same three modes as the unfiltered handler in loadcurrisolist, but
                            // positions read the filtered lists. This manual-update branch starts
                            // the request without checking connectivity first.
                            if (activityreturntype == Global.TAG_RETURNTOACTIVITY_YES) {
                                Intent i = new Intent();
                                i.putExtra("isocode", _tempcisocode.get(position).trim());
                                i.putExtra("isoname", _tempisocname.get(position).trim());
                                i.putExtra("isoid", _tempcid.get(position).trim());
                                // The caller receives RESULT_OK with the isocode, isoname and
                                // isoid extras, trimmed.
                                setResult(RESULT_OK, i);
                                finish();
                            } else if (activityreturntype == Global.TAG_RETURNTOACTIVITY_NO) {

                                //store the chosen default currency
                                SharedPreferences pref = getApplicationContext().getSharedPreferences("currpref", MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("defaultcurrid", _tempcid.get(position).trim());
                                editor.putString("defaultcurrisocode", _tempcisocode.get(position).trim());
                                editor.putString("defaultcurrname", _tempisocname.get(position).trim());
                                // commit() writes synchronously before finish(), so whatever reads
                                // "currpref" next sees the new default currency.
                                editor.commit();
                                finish();
                            } else if (activityreturntype == Global.TAG_MANULLYUPDATE) {
                                // The selected code is passed as the request's source currency.
                                // The dialog shows and the activity stays open until the response
                                // arrives.
                                new Asyncgetcuurisovalue().execute(_tempcisocode.get(position).trim());
                            }
                        }
                    });
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The search icon shows inside the field only while it is empty, and the first
                    // typed character removes it.
                    if (s.toString().length() > 0) {
                        edtSeach.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else {
                        edtSeach.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_open_search, 0, 0, 0);
                    }
                }
            });
            edtSeach.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(edtSeach, InputMethodManager.SHOW_IMPLICIT);
            mSearchAction.setIcon(getResources().getDrawable(R.mipmap.ic_close_search));

            isSearchOpened = true;
        }
    }

    @Override
    public void onBackPressed() {
        // While searching, back only closes the search bar, so a second press is needed to leave.
        if (isSearchOpened) {
            handleMenuSearch();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reads the currency table off the UI thread, refills the shared lists and builds the adapter.
     * onPostExecute then installs the adapter and the click handler on the UI thread.
     */
    private class loadcurrisolist extends AsyncTask<Void, Void, sel_curr_Customlistadapter> {
        @Override
        protected sel_curr_Customlistadapter doInBackground(Void... params) {
            dbhelper mydb = new dbhelper(getApplicationContext());
            Cursor res = mydb.getdata(dbhelper.TBLCURRENCYISOCODE);
            // The lists are cleared before refilling, so repeated runs (each time search closes)
            // do not duplicate rows.
            _cid.clear();
            _cisocode.clear();
            _cisoname.clear();
            String[] allcid, allcisocode, allcisoname;
            // With no rows the lists stay empty, and the adapter gets zero-length arrays, showing
            // an empty list.
            if (res != null && res.getCount() > 0) {
                while (res.moveToNext()) {
                    // Ids are stored as strings so all three lists share one type and go straight
                    // into extras and preferences.
                    int cid = res.getInt(res.getColumnIndex(dbhelper.CURRENCYID));
                    String cisocode = res.getString(res.getColumnIndex(dbhelper.CURRENCYISO));
                    String cisoname = res.getString(res.getColumnIndex(dbhelper.CURRENCYNAME));

                    _cid.add(String.valueOf(cid));
                    _cisocode.add(cisocode);
                    _cisoname.add(cisoname);
                }
            }
            res.close();
            mydb.close();
            allcid = _cid.toArray(new String[_cid.size()]);
            allcisocode = _cisocode.toArray(new String[_cisocode.size()]);
            allcisoname = _cisoname.toArray(new String[_cisoname.size()]);

            sel_curr_Customlistadapter adp = new sel_curr_Customlistadapter(Select_currency.this, allcid, allcisocode, allcisoname);
            return adp;
        }

        @Override
        protected void onPostExecute(sel_curr_Customlistadapter result) {
            lstcuurisolist.setAdapter(result);
            // position indexes the full lists, which are in the same order as the arrays given to
            // the adapter.
            lstcuurisolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (activityreturntype == Global.TAG_RETURNTOACTIVITY_YES) {
                        Intent i = new Intent();
                        i.putExtra("isocode", _cisocode.get(position).trim());
                        i.putExtra("isoname", _cisoname.get(position).trim());
                        i.putExtra("isoid", _cid.get(position).trim());
                        setResult(RESULT_OK, i);
                        finish();
                    } else if (activityreturntype == Global.TAG_RETURNTOACTIVITY_NO) {

                        //store the chosen default currency
                        SharedPreferences pref = getApplicationContext().getSharedPreferences("currpref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("defaultcurrid", _cid.get(position).trim());
                        editor.putString("defaultcurrisocode", _cisocode.get(position).trim());
                        editor.putString("defaultcurrname", _cisoname.get(position).trim());
                        editor.commit();
                        finish();
                    } else if (activityreturntype == Global.TAG_MANULLYUPDATE) {
                        // Connectivity is checked before the rate request. Without a connection a
                        // toast shows and the activity stays open for another pick.
                        boolean isInternetPresent = ci.isConnectingToInternet();
                        if (isInternetPresent) {
                            new Asyncgetcuurisovalue().execute(_cisocode.get(position).trim());
                        } else {
                            Toast.makeText(getApplicationContext(), "Connection Error,Unable to connect to the internet. Please check your settings ...", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            // Dismissed only after the adapter and listener are set, ending the wait begun in
            // onPreExecute.
            pDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            pDialog.show();
            // Right after the dialog appears, its content is replaced with the
            // custom_progressdialog layout.
            pDialog.setContentView(R.layout.custom_progressdialog);
        }
    }

    /**
     * Fetches live quotes for one source currency, stores them through dbhelper and closes the
     * activity. doInBackground only starts the request: client.get returns at once and the real
     * work finishes in the response callbacks. That is why onPostExecute does nothing and the
     * dialog is dismissed inside the callbacks.
     */
    private class Asyncgetcuurisovalue extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            RequestParams rparams = new RequestParams();
            AsyncHttpClient client = new AsyncHttpClient();
            rparams.add("access_key", "YOUR_ACCESS_KEY");
            rparams.add("format", "1");
            // The tapped ISO code is the source, so every returned quote is relative to that
            // currency.
            rparams.add("source", params[0].trim());
            client.get(Global.API_URL + "live", rparams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    //an unsuccessful or unreadable answer
                    Runnable showerror = new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                            Toast.makeText(Select_currency.this, "Something Went Wrong, Try Again Later", Toast.LENGTH_LONG).show();
                        }
                    };
                    try {
                        JSONObject json = new JSONObject(response);
                        // getBoolean throws if "success" is absent or not a boolean, which lands
                        // in the outer catch and runs showerror.
                        boolean success = json.getBoolean("success");
                        if (success) {
                            ArrayList<String> currvaluename = new ArrayList<String>();
                            ArrayList<String> currvalue = new ArrayList<String>();
                            ArrayList<String> timestamp = new ArrayList<String>();
                            JSONObject currvaluelist = json.getJSONObject("quotes");
                            // Each key of the "quotes" object becomes one name/value pair, with
                            // the value kept as its string form.
                            JSONArray keys = currvaluelist.names();
                            for (int i = 0; i < keys.length(); i++) {
                                currvaluename.add(keys.get(i).toString().trim());
                                currvalue.add(currvaluelist.getString(keys.get(i).toString().trim()));
                                // The one top-level timestamp is repeated for each quote, so all
                                // three arrays have equal length: one entry per row for
                                // DEFAULT_addcurrisovalue.
                                timestamp.add(json.getString("timestamp"));
                            }
                            String[] arr_currvaluename = currvaluename.toArray(new String[currvaluename.size()]);
                            String[] arr_currvalue = currvalue.toArray(new String[currvalue.size()]);
                            String[] arr_timestamp = timestamp.toArray(new String[timestamp.size()]);
                            dbhelper mydb = new dbhelper(Select_currency.this);
                            // A storage exception is caught here, and the finally block still
                            // closes the database and, on the UI thread, dismisses the dialog and
                            // finishes the activity.
                            try {
                                mydb.DEFAULT_addcurrisovalue(arr_currvaluename, arr_currvalue, arr_timestamp);
                            } catch (Exception ex) {

                            } finally {
                                mydb.close();
                                // runOnUiThread is used because dismissing the dialog and
                                // finishing touch the UI from the response callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pDialog.dismiss();
                                        finish();
                                    }
                                });

                            }
                        } else {
                            runOnUiThread(showerror);
                        }
                    } catch (Exception ex) {
                        runOnUiThread(showerror);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error, String content) {
                    super.onFailure(statusCode, error, content);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                            Toast.makeText(Select_currency.this, "Please Check Your Internet Connection And Try Again.", Toast.LENGTH_LONG).show();
                        }
                    });

                }
            });
            // Returning here ends the task while the request may still be in flight, and the
            // result is never used.
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Only the show happens here; each response path dismisses the dialog.
            pDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
