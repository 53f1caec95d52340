/*
 * Defines the SDK's SQLite database, one file holding four tables, and hands out a shared helper
 * for it. The framework calls onCreate only when no database exists yet, and it creates all four
 * tables. onUpgrade does nothing, so raising DB_VERSION alone would leave existing tables
 * unchanged.
 */
package jp.co.galvetia.appc.sdk.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "appc.db";
	private static final String TABLE1 = "appc_regist_cpi";
	private static final String TABLE2 = "appc_regist_xml";
	private static final String TABLE3 = "appc_click_history";
	private static final String TABLE4 = "appc_installed_ad";
	/**
	 * Stored by the framework as the database's user version; opening an existing file with a
	 * lower stored version calls onUpgrade instead of onCreate.
	 */
	private static final int DB_VERSION = 1;

    private static MySQLiteOpenHelper instance = null;	
    
    public MySQLiteOpenHelper(Context context){
		super(context, DB_NAME, null,DB_VERSION);
    }
	
    /**
     * Lazily builds one helper for the process; synchronized so two first callers cannot each
     * construct one. Only the first call's context is used, and later calls ignore their argument.
     */
    public static synchronized MySQLiteOpenHelper getInstance(Context context)
    {
	    if(instance == null){
	        instance = new MySQLiteOpenHelper(context);
	    }
	    return instance;
    }

    /**
     * IF NOT EXISTS lets these statements run on a file that already has the tables without
     * failing.
     */
    private static final String CREATE_TABLE1 = "create table IF NOT EXISTS "+ TABLE1 +"( "+
			"id integer primary key autoincrement, "
			+ "package varchar(255) not null, "
			+ "nowtime long  not null"
			+ " );";

    private static final String CREATE_TABLE2 = "create table  IF NOT EXISTS  "+ TABLE2 +"( "+
			"id integer primary key autoincrement, "
			+ "mode varchar(255) not null, "
			+ "nowtime long  not null , "
			+ "data text "
			+ "   ) ";
    
    private static final String CREATE_TABLE3 = "create table IF NOT EXISTS "+ TABLE3 +"( "+
			"id integer primary key autoincrement, "
			+ "ad_apps_id varchar(255) not null, "
			+ "type varchar(16) not null"    			
			+ ");";    
    
    
    private static final String CREATE_TABLE4 = "create table IF NOT EXISTS "+ TABLE4 +"( "+
			"id integer primary key autoincrement, "
			+ "package varchar(255) not null, "
			+ "installed_time long  not null, "
			+ "installed_status integer default 0"    			
			+ ");";    	
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		db.execSQL(CREATE_TABLE1);
		db.execSQL(CREATE_TABLE2);
		db.execSQL(CREATE_TABLE3);
		db.execSQL(CREATE_TABLE4);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		
	}

}
