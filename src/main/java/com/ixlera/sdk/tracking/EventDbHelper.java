/*
 * Creates and upgrades a local SQLite database from SQL scripts bundled in the app's assets.
 * getInstance keeps one shared helper per process, built from the first context passed in.
 * onCreate runs every file under the db asset folder, splits each on semicolons and executes the
 * parts in turn. onUpgrade runs a single file named after the new version. IO errors are printed
 * and not rethrown.
 */
package com.ixlera.sdk.tracking;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Database helper
 */
public class EventDbHelper extends SQLiteOpenHelper {

    /**
     * Database name
     */
    private static final String DB_NAME = "st.dp";
    /**
     * Raising this number makes onUpgrade run with the old and new versions.
     */
    private static final int version = 1;
    private static EventDbHelper instance = null;

    private Context context;

    public EventDbHelper(Context context)
    {
        super(context, DB_NAME, null, version);
        this.context = context;
    }

    /**
     * synchronized so concurrent first calls create only one helper; contexts passed on later
     * calls are not used.
     */
    public static synchronized EventDbHelper getInstance(Context c){
        if(instance == null)
            instance = new EventDbHelper(c);

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        try {
            String files[] = context.getAssets().list("db");

            String dbQuery = "";
            String mLine = null;
            BufferedReader reader = null;

            Log.d("QUERY", "Liczba lini: " + String.valueOf(files.length));

            for(int i = 0 ; i<files.length ; i++){
                dbQuery = "";
                reader = new BufferedReader(new InputStreamReader(context.getAssets().open("db/" + files[i])));

                while ((mLine = reader.readLine()) != null) {
                    // Lines are joined without a separator, so the SQL in the asset files needs
                    // whitespace at line ends wherever tokens would otherwise run together.
                    dbQuery += mLine;

                }
                reader.close();
                Log.d("QUERY", dbQuery);
                // e.g. "CREATE TABLE a(x);CREATE TABLE b(y);" splits into two statements; split
                // drops the trailing empty piece after the last semicolon.
                String queries[] = dbQuery.split(";");
                for(int j = 0 ; j<queries.length ; j++){
                    db.execSQL(queries[j]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	System.out.println(oldVersion + ", " + newVersion);
        // Going from version 1 to 2 reads db/ver_2.sql; a jump from 1 to 3 runs only ver_3.sql,
        // not ver_2.sql.
        if(oldVersion < newVersion){
            BufferedReader reader = null;
            try {

                // asset paths are relative to the assets root
                reader = new BufferedReader(new InputStreamReader(context.getAssets().open("db/ver_" + newVersion + ".sql")));

                String mLine = null;
                String dbQuery = "";
                while ((mLine = reader.readLine()) != null) {
                    dbQuery += mLine;
                }
                reader.close();
                // The whole file goes to a single execSQL call, unlike onCreate, which splits on
                // semicolons.
                db.execSQL(dbQuery);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
