/*
 * Shows the currencies stored in the local currency table and lets the user pick one, which is
 * returned to the calling activity as "isocode" and "isoname" extras with RESULT_OK.
 * loadcurrisolist reads every row into four parallel lists (id, code, name, multi-selected flag)
 * that share one index. It then builds the list adapter from them and installs a click listener
 * that indexes into those same lists. The toolbar search action toggles a search bar whose text
 * watcher builds a filtered copy of the four lists on every keystroke and swaps in a new adapter
 * and listener bound to that copy. Closing search reloads the full list from the database. A
 * banner ad is requested only when the connectivity check reports a connection.
 */
package com.jalveno.currencyconvertercc;

import Adapter.sel_multi_curr_Customlistadapter;

import android.content.Intent;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class Select_multi_currency extends ActionBarActivity
{
    /**
     * Four parallel lists filled by loadcurrisolist: entry i of each list describes the same table
     * row, so they are always cleared and appended together to keep positions aligned.
     */
    ArrayList<String> _cid=new ArrayList<String>();
    ArrayList<String> _cisocode=new ArrayList<String>();
    ArrayList<String> _cisoname=new ArrayList<String>();
    /**
     * Multi-selected flag per row as stored in the table, where the column defaults to 0.
     */
    ArrayList<Integer> _cismultiselected=new ArrayList<Integer>();
    EditText edtSeach;
    ListView lstcuurisolist;
    /**
     * Captured in onPrepareOptionsMenu; handleMenuSearch swaps its icon between the open and close
     * search images.
     */
    private MenuItem mSearchAction;
    Toolbar toolbar;
    TextView toolbar_title;

    Typeface face;

    CHKInternet ci;
    LinearLayout adlayout;

    AdView adView;
    AdRequest adRequest;

    /**
     * Toggled only by handleMenuSearch: false means the title and full list are shown, true means
     * the search bar is open.
     */
    private boolean isSearchOpened = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_select_currency);

        // Pans the window instead of resizing it when the keyboard opens for the search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        face = Typeface.createFromAsset(getAssets(), "fonts/custfont.ttf");

        ci=new CHKInternet(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.iconback));
        setSupportActionBar(toolbar);
        // Enables the Up arrow, whose clicks reach onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar_title=(TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(face);
        toolbar_title.setText(getResources().getString(R.string.title_sel_curr));


        lstcuurisolist=(ListView)findViewById(R.id.lstselcurrency);

        adlayout=(LinearLayout)findViewById(R.id.adlayout);

        // Loads the list off the main thread; until onPostExecute runs, the ListView has no
        // adapter and no click listener.
        new loadcurrisolist().execute();

        adView = (AdView) this.findViewById(R.id.adView);
        System.gc();
        boolean isInternetPresent = ci.isConnectingToInternet();
        if (isInternetPresent) {
            // The request marks the emulator as a test device, and the banner is loaded only on
            // this branch.
            adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("YOUR_TEST_DEVICE_ID").build();
            adView.loadAd(adRequest);
        } else {
            // Without a connection the whole ad container is removed from layout rather than left
            // empty.
            adlayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        mSearchAction = menu.findItem(R.id.action_search);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Default back handling finishes without setResult, so the caller receives no
                // isocode or isoname extras.
                onBackPressed();
                break;

            case R.id.action_search:
                handleMenuSearch();
                break;

        }

        // Both handled items still fall through to the superclass, and its return value is what is
        // reported.
        return super.onOptionsItemSelected(item);
    }

    protected void handleMenuSearch() {
        ActionBar action = getSupportActionBar(); //get the actionbar

        // Closing branch: it reads edtSeach, which is only assigned by the opening branch, and it
        // runs only after that branch has set isSearchOpened.
        if (isSearchOpened) { //test if the search is open

            action.setDisplayShowCustomEnabled(false); //disable a custom view inside the actionbar
            toolbar_title.setVisibility(View.VISIBLE);

            //hides the keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtSeach.getWindowToken(), 0);

            //add the search icon in the action bar
            mSearchAction.setIcon(getResources().getDrawable(R.mipmap.ic_open_search));

            isSearchOpened = false;

            // Reloading from the database restores the unfiltered adapter and a listener that
            // indexes _cisocode and _cisoname, replacing the filtered one.
            new loadcurrisolist().execute();

        } else { //open the search entry

            // Opening branch: hides the title and shows the search_bar layout as the action bar's
            // custom view.
            action.setDisplayShowCustomEnabled(true); //enable it to display a
            // custom view in the action bar.
            action.setCustomView(R.layout.search_bar);//add the custom view
            action.setDisplayShowTitleEnabled(false); //hide the title

            toolbar_title.setVisibility(View.GONE);

            // The field is looked up inside the custom view just set, so this must follow
            // setCustomView.
            edtSeach = (EditText) action.getCustomView().findViewById(R.id.edtSearch); //the text editor


            edtSeach.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_open_search, 0, 0, 0);
            //filters the currency list as the user types
            edtSeach.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fresh copies are built on every keystroke; the code and name copies are
                    // final because the click listener below captures them.
                    ArrayList<String> _tempcid=new ArrayList<String>();
                    final ArrayList<String> _tempcisocode=new ArrayList<String>();
                    final ArrayList<String> _tempisocname=new ArrayList<String>();
                    ArrayList<Integer> _tempcismultiselected=new ArrayList<Integer>();

                    _tempcid.clear();
                    _tempcisocode.clear();
                    _tempisocname.clear();
                    _tempcismultiselected.clear();

                    for(int i=0;i<_cisocode.size();i++)
                    {
                        int flg=0;
                        // Case-insensitive substring match of the trimmed query against both code
                        // and name. For example, the query "dol" keeps a row named "US Dollar"
                        // even though its code "usd" does not contain it.
                        if(_cisocode.get(i).trim().toLowerCase().contains(edtSeach.getText().toString().trim().toLowerCase()))
                        {
                            flg=1;
                        }
                        if(_cisoname.get(i).trim().toLowerCase().contains(edtSeach.getText().toString().trim().toLowerCase()))
                        {
                            flg=1;
                        }
                        // A row matching either field is copied into all four temporary lists, so
                        // their indices stay aligned with each other.
                        if(flg==1)
                        {
                            _tempcid.add(_cid.get(i));
                            _tempcisocode.add(_cisocode.get(i));
                            _tempisocname.add(_cisoname.get(i));
                            _tempcismultiselected.add(_cismultiselected.get(i));

                        }

                    }
                    String[] tempallcid = _tempcid.toArray(new String[_tempcid.size()]);
                    String[] tempallcisocode = _tempcisocode.toArray(new String[_tempcisocode.size()]);
                    String[] tempallcname=_tempisocname.toArray(new String[_tempisocname.size()]);
                    Integer[] tempallcismultiselected=_tempcismultiselected.toArray(new Integer[_tempcismultiselected.size()]);

                    // A new adapter is built from the filtered arrays each time, replacing
                    // whatever the list showed before.
                    sel_multi_curr_Customlistadapter adp=new sel_multi_curr_Customlistadapter(Select_multi_currency.this,tempallcid,tempallcisocode,tempallcname,tempallcismultiselected);
                    lstcuurisolist.setAdapter(adp);
                    // positions now refer to the filtered list
                    lstcuurisolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            // Returns the trimmed code and name of the tapped filtered row to the
                            // caller and closes this screen.
                            Intent i = new Intent();
                            i.putExtra("isocode", _tempcisocode.get(position).trim());
                            i.putExtra("isoname", _tempisocname.get(position).trim());
                            setResult(RESULT_OK, i);
                            finish();
                        }
                    });
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    //do nothing
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Hides the leading search icon while text is present and restores it once the
                    // field is emptied.
                    if(s.toString().length()>0)
                    {
                        edtSeach.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    else
                    {
                        edtSeach.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_open_search, 0, 0, 0);
                    }

                }
            });
            // Focus first, so the implicit soft-keyboard request below targets the search field.
            edtSeach.requestFocus();

            //open the keyboard focused in the edtSearch
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(edtSeach, InputMethodManager.SHOW_IMPLICIT);


            //add the close icon
            mSearchAction.setIcon(getResources().getDrawable(R.mipmap.ic_close_search));

            isSearchOpened = true;
        }
    }

    /**
     * Reads the whole currency table in the background and hands a ready adapter to the UI thread.
     */
    private class loadcurrisolist extends AsyncTask<Void,Void,sel_multi_curr_Customlistadapter>
    {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected sel_multi_curr_Customlistadapter doInBackground(Void... params)
        {
            dbhelper mydb=new dbhelper(getApplicationContext());

            Cursor res=mydb.getdata(dbhelper.TBLCURRENCYISOCODE);
            // Clears the shared lists first, so a reload after closing search replaces rows
            // instead of appending duplicates.
            _cid.clear();
            _cisocode.clear();
            _cisoname.clear();
            _cismultiselected.clear();

            // An empty table leaves all four lists empty, which yields an adapter with no rows.
            if(res!=null && res.getCount()>0)
            {
                while (res.moveToNext())
                {
                    // Columns are looked up by name; the id is stored as a string because the
                    // adapter takes String arrays.
                    int cid=res.getInt(res.getColumnIndex(mydb.CURRENCYID));
                    String cisocode = res.getString(res.getColumnIndex(mydb.CURRENCYISO));
                    String cisoname=res.getString(res.getColumnIndex(mydb.CURRENCYNAME));
                    int cismultiselected=res.getInt(res.getColumnIndex(mydb.CURRENCYISMULTISELECTED));

                    _cid.add(String.valueOf(cid));
                    _cisocode.add(cisocode);
                    _cisoname.add(cisoname);
                    _cismultiselected.add(cismultiselected);
                }
            }
            // Cursor and helper are closed before the adapter is built, because only the copied
            // lists are used afterwards.
            res.close();
            mydb.close();

            String[] allcid = _cid.toArray(new String[_cid.size()]);
            String[] allcisocode = _cisocode.toArray(new String[_cisocode.size()]);
            String[] allcisoname=_cisoname.toArray(new String[_cisoname.size()]);
            Integer[] allccismultiselected=_cismultiselected.toArray(new Integer[_cismultiselected.size()]);

            sel_multi_curr_Customlistadapter adp=new sel_multi_curr_Customlistadapter(Select_multi_currency.this,allcid,allcisocode,allcisoname,allccismultiselected);

            return adp;
        }

        @Override
        protected void onPostExecute(sel_multi_curr_Customlistadapter result)
        {
            // Runs on the UI thread and installs the full-list adapter together with a listener
            // that indexes the full lists.
            lstcuurisolist.setAdapter(result);
            lstcuurisolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
                {
                    Intent i = new Intent();
                    // Position maps directly into _cisocode and _cisoname because this adapter was
                    // built from those lists in the same order.
                    i.putExtra("isocode", _cisocode.get(position).trim());
                    i.putExtra("isoname",_cisoname.get(position).trim());
                    setResult(RESULT_OK, i);
                    finish();
                }
            });
        }
    }
}
