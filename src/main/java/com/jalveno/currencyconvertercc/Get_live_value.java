/*
 * First-run screen. Its button opens Select_currency in TAG_RETURNTOACTIVITY_NO mode, and on any
 * return it checks the preferences for a default currency code. Once a code is stored, it starts
 * update_curr_service and sets is1sttimeinhint so later starts go to Home. It then opens Home and
 * finishes.
 */
package com.jalveno.currencyconvertercc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

public class Get_live_value extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_get_live_value);

        findViewById(R.id.btnchoosecurr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Get_live_value.this, Select_currency.class);
                i.putExtra("rettuntoactivity", Global.TAG_RETURNTOACTIVITY_NO);
                startActivityForResult(i, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Select_currency stores the chosen default currency in prefs
        SharedPreferences pref = getApplicationContext().getSharedPreferences("currpref", MODE_PRIVATE);
        // Request and result codes are not checked. A cancelled return still goes on when the
        // selection screen has already saved a default, while an empty code keeps this screen
        // open.
        if (!pref.getString("defaultcurrisocode", "").equals(""))
        {
            startService(new Intent(this, update_curr_service.class));
            // commit writes synchronously, so the flag is stored before Home opens.
            pref.edit().putInt("is1sttimeinhint", 1).commit();
            startActivity(new Intent(this, Home.class));
            // Finishing takes this screen off the back stack, so pressing back in Home does not
            // return here.
            finish();
        }
    }
}
