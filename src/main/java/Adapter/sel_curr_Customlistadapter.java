/*
 * Feeds a ListView one row per currency from three parallel arrays. The row count comes from cid,
 * and getView writes cisocode and cisoname of the same index into the row's two text views. The
 * multi-select subclass reuses getView and only swaps rowlayout, so both layouts must contain
 * txtisocode and txtisoname.
 */
package Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalveno.currencyconvertercc.R;

public class sel_curr_Customlistadapter extends BaseAdapter
{
    Context context;
    String[] cid, cisocode, cisoname;
    /**
     * The layout for new rows is kept in a field rather than used directly, so a subclass
     * constructor can replace it before any row is built.
     */
    int rowlayout = R.layout.row_sel_curr;

    public sel_curr_Customlistadapter(Context context, String[] cid, String[] cisocode, String[] cisoname)
    {
        this.context = context;
        this.cid = cid;
        this.cisocode = cisocode;
        this.cisoname = cisoname;
    }

    @Override
    public int getCount() {
        // cid alone decides the count, so cisocode and cisoname must be at least as long, or
        // getView throws ArrayIndexOutOfBoundsException.
        return cid.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the code string, so getItem gives values such as "EUR", not the id.
        return cisocode[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Only a missing row is inflated. A recycled convertView already has the layout, and both
        // texts are overwritten below, so no old value remains.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(rowlayout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txtisocode)).setText(cisocode[position]);
        ((TextView) convertView.findViewById(R.id.txtisoname)).setText(cisoname[position]);
        return convertView;
    }
}
