/*
 * Creates and upgrades an SQLite schema of six tables: IR types, brands, remote models with their
 * test codes, stored IR code records, the last air-conditioner state, and MAC entries. onCreate
 * builds all six on a fresh database, and onUpgrade adds the tables that older versions lack.
 */
package com.calvirio.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IrDatabaseHelper extends SQLiteOpenHelper {
	private Context mContext;
    public static final String CREATE_Type = "create table type ("
        + "Tid text, Name text)";
    public static final String CREATE_Brand = "create table brand ("
            + "Bid text, Name text)";
    public static final String CREATE_Rmodel= "create table rmodel ("
            + "Irzip text, TestSrccode text, TestSrccodevoladd text, " +
            "TestSrccodechadd text, Rmodel text, Rid text)";
    public static final String CREATE_Irdata= "create table irdata ("
            + "id integer primary key autoincrement, Irtype text, Irversion text, " +
            "Irname text, Irzip text, isspecial text, mac text, Irdata text)";
    public static final String CREATE_Ir_last_data= "create table irlaststate ("
            + "id integer primary key autoincrement, Irname text, " +
            "module text, temp text, speed text, updown_wind text, leftright_wind text, " +
            "isspecial text, ison text)";
    public static final String CREATE_Ir_mac= "create table irmac ("
            + "id integer primary key autoincrement, Irmac text)";
    
    public IrDatabaseHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
		
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_Type);
        db.execSQL(CREATE_Brand);
        db.execSQL(CREATE_Rmodel);
        db.execSQL(CREATE_Irdata);
        db.execSQL(CREATE_Ir_last_data);
        db.execSQL(CREATE_Ir_mac);
       
    }



    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// The cases have no break, so they fall through: from version 1 both irlaststate and irmac
    	// are created, from version 2 only irmac, and from any other version nothing changes.
    	switch (oldVersion) {
		case 1:
	        db.execSQL(CREATE_Ir_last_data);

		case 2:
	        db.execSQL(CREATE_Ir_mac);

		default:
	        
			break;
		}
	}
    
}
