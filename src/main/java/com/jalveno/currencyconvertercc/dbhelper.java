/*
 * SQLite storage for the converter in database "currencydb" at version 1, with two tables. One
 * holds the currency list (auto id, code, name, multi-selected flag defaulting to 0); the other
 * caches currency values (auto id, name, value and timestamp, all text). Cursor-returning readers
 * leave the database open so the caller can read and close the cursor. The writers and the
 * single-value getters close the database themselves before returning. Currency rows are inserted
 * only for new codes, while value rows are upserted one by one by DEFAULT_addcurrisovalue or
 * replaced wholesale in one transaction by ALL_addcurrisovalue.
 */
package com.jalveno.currencyconvertercc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class dbhelper extends SQLiteOpenHelper
{
    //sqlite database name
    public static final String DBNAME="currencydb";

    //--start------------------------------tbl: all currencies--------------------------------
    public static final String TBLCURRENCYISOCODE="tblcurrencyisocode";
    public static final String CURRENCYID="currid";
    public static final String CURRENCYISO="curriso";
    public static final String CURRENCYNAME="currname";
    public static final String CURRENCYISMULTISELECTED="currismultiselected";
    //--end------------------------------tbl: currency iso code--------------------------------

    //--start------------------------------tbl: currency value--------------------------------
    public static final String TBLCURRENCYVALUES ="currencyvalue";
    public static final String CURRENCYVALUESID ="currvalueid";
    public static final String CURRENCYVALUESNAME ="currvaluename";
    public static final String CURRENCYVALUE ="currvalue";
    public static final String CURRENCYVALUETIMESTAMP ="timestamp";
    //--end------------------------------tbl: currency value--------------------------------



    public dbhelper (Context c)
    {
        // Schema version 1; onUpgrade only runs when this number is raised.
        super(c, DBNAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The flag column defaults to 0, so rows inserted by addcurriso, which never sets it,
        // start unselected.
        String sqliso="CREATE TABLE "+TBLCURRENCYISOCODE+" ("+CURRENCYID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+CURRENCYISO+" TEXT,"+CURRENCYNAME+" TEXT,"+CURRENCYISMULTISELECTED+" INTEGER DEFAULT 0);";
        db.execSQL(sqliso);

        // Value and timestamp are stored as TEXT, so readers get strings back and parse them
        // themselves.
        String sqlvalue="CREATE TABLE "+TBLCURRENCYVALUES+" ("+CURRENCYVALUESID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+CURRENCYVALUESNAME+" TEXT,"+CURRENCYVALUE+" TEXT ,"+CURRENCYVALUETIMESTAMP+" TEXT);";
        db.execSQL(sqlvalue);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {

        String sqldropiso="drop table if exists "+TBLCURRENCYISOCODE;
        db.execSQL(sqldropiso);
        String sqldropvalue="drop table if exists "+TBLCURRENCYVALUES;
        db.execSQL(sqldropvalue);
    }

    public Cursor getdata(String tblname)
    {
        SQLiteDatabase db=getReadableDatabase();
        // The table name is concatenated into the SQL, so callers pass one of the table constants
        // such as TBLCURRENCYISOCODE.
        String selsql="select * from "+tblname;
        Cursor cur=db.rawQuery(selsql,null);
        return cur;
    }
    public Cursor getmulticurrdata()
    {
        SQLiteDatabase db=getReadableDatabase();
        // Only rows whose flag was set to 1, for example by setcurrismultiselected.
        String selsql="select * from "+TBLCURRENCYISOCODE+" where "+CURRENCYISMULTISELECTED +" = 1";
        Cursor cur=db.rawQuery(selsql,null);
        return cur;
    }

    public Cursor getonebyonecurrisodata(int pos)
    {
        SQLiteDatabase db=getReadableDatabase();
        // pos is a zero-based offset into rows sorted by code, and LIMIT pos,1 returns at most one
        // row. For example, pos 0 gives the alphabetically first code, while a pos past the last
        // row gives an empty cursor.
        String selsql="SELECT * FROM "+TBLCURRENCYISOCODE+" ORDER BY "+CURRENCYISO+" LIMIT "+ pos+", 1";
        Cursor cur=db.rawQuery(selsql,null);
        return cur;
    }

    /*
   inserts the currencies that are not stored yet
   */
    public void addcurriso(String arrisocode[], String arrname[])
    {
        SQLiteDatabase db=getWritableDatabase();
        if(db.isOpen())
        {
            // arrisocode and arrname are parallel arrays: entry i of each belongs to the same
            // currency.
            for(int i=0;i<arrisocode.length;i++)
            {
                Cursor chkid=null;
                try
                {
                    String selsql="select * from "+TBLCURRENCYISOCODE+" WHERE "+CURRENCYISO+" = ?";
                    chkid=db.rawQuery(selsql,new String[]{arrisocode[i].trim()});

                    // Inserts only codes not already present, so running the download again does
                    // not duplicate rows.
                    if (chkid.getCount()==0)
                    {
                        ContentValues cv=new ContentValues();
                        cv.put(CURRENCYISO,arrisocode[i]);
                        cv.put(CURRENCYNAME,arrname[i]);
                        db.insert(TBLCURRENCYISOCODE, null, cv);

                    }
                }
                catch (Exception ex)
                {

                }
                finally {
                    if(chkid!=null)
                    {
                        chkid.close();
                    }

                }

            }
        }
        db.close();
    }

    /*
       insert or update...inserts new values and updates existing ones
       */
    public void DEFAULT_addcurrisovalue(String arrcurriosvaluename[], String arrcurriosvalue[], String arrtimestamp[])
    {
        SQLiteDatabase db=getWritableDatabase();
        if(db.isOpen())
        {
            for(int i=0;i<arrcurriosvaluename.length;i++)
            {
                // Values are built before the lookup, so the same set serves either the insert or
                // the update below.
                ContentValues cv=new ContentValues();
                cv.put(CURRENCYVALUESNAME,arrcurriosvaluename[i]);
                cv.put(CURRENCYVALUE,arrcurriosvalue[i]);
                cv.put(CURRENCYVALUETIMESTAMP,arrtimestamp[i]);


                Cursor chkid=null;
                try
                {
                    String selsql="select * from "+TBLCURRENCYVALUES+" WHERE "+CURRENCYVALUESNAME+" = ?";
                    chkid=db.rawQuery(selsql,new String[]{arrcurriosvaluename[i].trim()});
                    // No row with that name means insert; otherwise every row with that name gets
                    // the new value and timestamp. For example, calling twice with the same name
                    // leaves one row holding the second call's data.
                    if (chkid.getCount()==0)
                    {
                        db.insert(TBLCURRENCYVALUES, null, cv);

                    }
                    else if (chkid.getCount()>0)
                    {
                        db.update(TBLCURRENCYVALUES,cv,CURRENCYVALUESNAME + "=?", new String[]{arrcurriosvaluename[i].trim()});
                    }
                }
                catch (Exception ex)
                {

                }
                finally {
                    if(chkid!=null)
                    {
                        chkid.close();
                    }

                }

            }
        }
        db.close();
    }

    public void ALL_addcurrisovalue(String arrcurriosvaluename[], String arrcurriosvalue[], String arrtimestamp[])
    {
        SQLiteDatabase db=getWritableDatabase();

        // Compiled once and rebound for each row, instead of building an insert per currency.
        String sql = "INSERT INTO "+TBLCURRENCYVALUES+"("+CURRENCYVALUESNAME+","+CURRENCYVALUE+","+CURRENCYVALUETIMESTAMP+") VALUES (?,?,?);";
        SQLiteStatement statement = db.compileStatement(sql);
        // The delete and all inserts commit together. Any exception, including bindString
        // rejecting a null entry, skips setTransactionSuccessful, so endTransaction rolls back and
        // the previous values remain.
        db.beginTransaction();
        try
        {
            db.delete(TBLCURRENCYVALUES,null,null);
            for (int i = 0;i<arrcurriosvaluename.length; i++)
            {
                statement.clearBindings();
                statement.bindString(1, arrcurriosvaluename[i]);
                statement.bindString(2, arrcurriosvalue[i]);
                statement.bindString(3, arrtimestamp[i]);
                statement.execute();
            }
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {

        }
        finally {
            db.endTransaction();
            statement.close();
            db.close();
        }
    }

    public  String getvalue(String name)
    {
        // Returns the value of the last matching row, an empty string when no row matches, and "0"
        // if the query throws.
        String value="";
        try
        {
            SQLiteDatabase db=getReadableDatabase();
            String selsql="select * from "+TBLCURRENCYVALUES+" where "+CURRENCYVALUESNAME +" = ?";
            Cursor cur=db.rawQuery(selsql,new String[]{name});
            if (cur.moveToFirst() && cur != null)
            {
                do
                {
                    value=cur.getString(cur.getColumnIndex(dbhelper.CURRENCYVALUE));
                } while (cur.moveToNext());
            }
            cur.close();
            db.close();

        }
        catch (Exception ex)
        {
            value="0";
        }
        return value;
    }

    public  String getlastupdate(String currname)
    {
        // Returns the timestamp of the last matching row; both no match and an error yield an
        // empty string.
        String uptt="";
        try
        {
            SQLiteDatabase db=getReadableDatabase();
            String selsql="select * from "+TBLCURRENCYVALUES+" where "+CURRENCYVALUESNAME +" = ?";
            Cursor cur=db.rawQuery(selsql,new String[]{currname});
            if (cur.moveToFirst() && cur != null)
            {
                do
                {
                    uptt= cur.getString(cur.getColumnIndex(dbhelper.CURRENCYVALUETIMESTAMP));
                } while (cur.moveToNext());
            }
            cur.close();
            db.close();

        }
        catch (Exception ex)
        {
            uptt="";
        }
        return uptt;
    }

    public void setcurrismultiselected(String cuurid, int currmultiselectedvalue)
    {
        SQLiteDatabase db=getWritableDatabase();

        try {
            ContentValues cv=new ContentValues();
            // The id is written back with its own value; only the flag actually changes, and only
            // on the row whose id equals cuurid.
            cv.put(CURRENCYID,cuurid);
            cv.put(CURRENCYISMULTISELECTED,currmultiselectedvalue);
            db.update(TBLCURRENCYISOCODE,cv, CURRENCYID + "=?", new String[]{cuurid});
        }
        catch (Exception ex)
        {

        }
        finally {
            db.close();
        }
    }

    public void refresh_currency(String currvaluename,String currvalue,String currtimestamp)
    {
        SQLiteDatabase db=getWritableDatabase();
        try
        {
            ContentValues cv=new ContentValues();
            cv.put(CURRENCYVALUE,currvalue);
            cv.put(CURRENCYVALUETIMESTAMP,currtimestamp);

            // Updates an existing name only: if no row has that name, nothing is inserted and the
            // call has no effect. Errors are swallowed.
            db.update(TBLCURRENCYVALUES,cv,CURRENCYVALUESNAME + "=?", new String[]{currvaluename});
        }
        catch (Exception ex)
        {

        }
        finally {
            db.close();
        }
    }
}
