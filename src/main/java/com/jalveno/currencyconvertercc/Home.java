/*
 * Main screen that converts a typed amount from a base currency into every currency marked as
 * multi-selected in the database. loadmulticurr is the one redraw path: onResume, every edit of
 * the amount and each long press call it. It reads the base code and name from fields that
 * onCreate fills from the preferences and onActivityResult can replace. Buttons open
 * Select_currency in one of the Global modes, the base label opens Select_multi_currency, and
 * results come back by request code. Each redraw opens its own dbhelper and closes it before
 * returning.
 */
package com.jalveno.currencyconvertercc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Home extends Activity
{
    /**
     * These are the request codes. REQ_OTHER covers the modes whose results this screen ignores.
     */
    static final int REQ_BASECURR = 1;
    static final int REQ_ADDCURR = 2;
    static final int REQ_OTHER = 3;

    TextView txtbasecurr, txtlastupdate;
    EditText edtamount;
    ListView lstmulticurr;
    /**
     * The base currency for conversions. A base picked through REQ_BASECURR is kept only in these
     * fields, not in the preferences.
     */
    String baseisocode, baseisoname;
    /**
     * Currency ids in the same order as the list rows. Every loadmulticurr refills it, so a
     * long-press position maps to the right id.
     */
    ArrayList<String> _cid = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_home);

        SharedPreferences pref = getApplicationContext().getSharedPreferences("currpref", MODE_PRIVATE);
        baseisocode = pref.getString("defaultcurrisocode", "");
        baseisoname = pref.getString("defaultcurrname", "");

        txtbasecurr = (TextView) findViewById(R.id.txtbasecurr);
        txtlastupdate = (TextView) findViewById(R.id.txtlastupdate);
        edtamount = (EditText) findViewById(R.id.edtamount);
        lstmulticurr = (ListView) findViewById(R.id.lstmulticurr);

        txtbasecurr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Home.this, Select_multi_currency.class), REQ_BASECURR);
            }
        });
        edtamount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The list is recomputed on every change, so it always matches the text. An empty
                // or partial number converts as zero.
                loadmulticurr();
            }
        });
        //a long press takes the currency off the list
        lstmulticurr.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes _cid, which the last loadmulticurr filled in row order. The
                // currency is unmarked with 0 and the list is redrawn.
                dbhelper mydb = new dbhelper(Home.this);
                mydb.setcurrismultiselected(_cid.get(position), 0);
                mydb.close();
                loadmulticurr();
                return true;
            }
        });
        // Adding a currency needs the tapped currency back. The other two modes store their
        // results inside Select_currency, so those returns fall under REQ_OTHER and are ignored.
        opensel(R.id.btnaddcurr, Global.TAG_RETURNTOACTIVITY_YES, REQ_ADDCURR);
        opensel(R.id.btndefaultcurr, Global.TAG_RETURNTOACTIVITY_NO, REQ_OTHER);
        opensel(R.id.btnupdaterates, Global.TAG_MANULLYUPDATE, REQ_OTHER);

        //refresh the default currency's rates
        startService(new Intent(this, update_curr_service.class));
    }

    /*
    the button opens Select_currency in the given mode
    */
    void opensel(int buttonid, final int mode, final int requestcode)
    {
        // mode and requestcode are final because the anonymous listener captures them.
        findViewById(buttonid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Home.this, Select_currency.class);
                i.putExtra("rettuntoactivity", mode);
                startActivityForResult(i, requestcode);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing here also covers returns from the selection screens, since onActivityResult
        // runs before onResume and only updates fields or the database.
        loadmulticurr();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection or missing data changes nothing.
        if (resultCode != RESULT_OK || data == null)
        {
            return;
        }
        if (requestCode == REQ_BASECURR)
        {
            // No redraw happens here; the onResume that follows shows the new base.
            baseisocode = data.getStringExtra("isocode");
            baseisoname = data.getStringExtra("isoname");
        }
        else if (requestCode == REQ_ADDCURR)
        {
            dbhelper mydb = new dbhelper(this);
            // isoid is the currency's row id. Marking it 1 makes getmulticurrdata include it on
            // the next redraw.
            mydb.setcurrismultiselected(data.getStringExtra("isoid"), 1);
            mydb.close();
        }
    }

    /*
    lists each multi-selected currency with the amount converted from the base currency
    */
    void loadmulticurr()
    {
        txtbasecurr.setText(baseisocode + " - " + baseisoname);
        double amount;
        try
        {
            // Text that is empty or not a number falls back to 0, so the rows show 0.00 instead of
            // failing.
            amount = Double.parseDouble(edtamount.getText().toString().trim());
        }
        catch (NumberFormatException ex)
        {
            amount = 0;
        }

        dbhelper mydb = new dbhelper(this);
        ArrayList<String> cisocode = new ArrayList<String>();
        _cid.clear();
        // Ids and codes are collected first, and the cursor is closed before any getvalue call on
        // the same helper.
        Cursor res = mydb.getmulticurrdata();
        while (res.moveToNext())
        {
            _cid.add(res.getString(res.getColumnIndex(dbhelper.CURRENCYID)));
            cisocode.add(res.getString(res.getColumnIndex(dbhelper.CURRENCYISO)));
        }
        res.close();

        ArrayList<String> rows = new ArrayList<String>();
        String lastquote = "";
        for (String code : cisocode)
        {
            // Quotes are keyed by the base code followed by the target code. For example, base USD
            // and target EUR look up USDEUR.
            String value = mydb.getvalue(baseisocode + code);
            if (value.equals(""))
            {
                // A pair with no stored quote lists the bare code. This includes the base against
                // itself, such as USDUSD.
                rows.add(code);
            }
            else
            {
                // Locale.US keeps a dot as the decimal separator. With amount 10 and USDEUR 0.92,
                // the row reads "EUR   9.20".
                rows.add(code + "   " + String.format(Locale.US, "%.2f", amount * Double.parseDouble(value)));
                // Remembers the last pair that had a quote; its time feeds the last-update label.
                lastquote = baseisocode + code;
            }
        }
        //the time of the last listed quote
        String lastupdate = lastquote.equals("") ? "" : mydb.getlastupdate(lastquote);
        mydb.close();

        lstmulticurr.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        // The stored time is in seconds and is multiplied by 1000 for Date, so 1700000000 becomes
        // 1700000000000 ms. With no quoted pair, the label stays empty.
        txtlastupdate.setText(lastupdate.equals("") ? "" : getString(R.string.last_update,
                DateFormat.getDateTimeInstance().format(new Date(Long.parseLong(lastupdate) * 1000))));
    }
}
