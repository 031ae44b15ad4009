package com.selnevo.lite.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Opens the app's database; the first open builds it from the SQL shipped in assets, later opens
 * reuse it.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "terms.db";
    private static final String DATA_FILE = "terms.sql";

    private final Context context;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    /**
     * Creates the database on the first call, through onCreate.
     */
    public SQLiteDatabase openDataBase() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try (InputStream in = context.getAssets().open(DATA_FILE)) {
            String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Each statement ends with a semicolon at the end of a line.
            for (String statement : sql.split(";\\s*\\n")) {
                // Skips the empty piece after the last semicolon and blank stretches between
                // statements.
                if (statement.trim().length() > 0) {
                    db.execSQL(statement);
                }
            }
        } catch (IOException e) {
            // A missing asset fails the first open; the creating transaction is not committed, so
            // the next open runs onCreate again.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
