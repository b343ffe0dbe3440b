/*
 * Adds a checkbox to each currency row. The constructor switches to the multi-select layout, and
 * getView lets the parent fill both texts before it sets the checkbox from cismultiselected at the
 * same index.
 */
package Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.jalveno.currencyconvertercc.R;

public class sel_multi_curr_Customlistadapter extends sel_curr_Customlistadapter
{
    /**
     * This array runs parallel to the parent's arrays, and 1 marks a selected currency.
     */
    Integer[] cismultiselected;

    public sel_multi_curr_Customlistadapter(Context context, String[] cid, String[] cisocode, String[] cisoname, Integer[] cismultiselected)
    {
        super(context, cid, cisocode, cisoname);
        this.rowlayout = R.layout.row_sel_multi_curr;
        this.cismultiselected = cismultiselected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The checkbox is set on every call, not only on inflation, because a recycled row keeps
        // the state of the row it showed before. Unboxing makes a null entry throw.
        View row = super.getView(position, convertView, parent);
        ((CheckBox) row.findViewById(R.id.chkmultiselected)).setChecked(cismultiselected[position] == 1);
        return row;
    }
}
