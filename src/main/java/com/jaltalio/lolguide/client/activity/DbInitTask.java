/*
 * Copies the bundled init.db from the app's files directory into the app's writable database in
 * the background, and reports progress on the intro panel. Each source table that also exists in
 * the target is copied row by row into the columns both sides share, inside its own transaction.
 * Only after every table is copied does the code close the source, delete init.db and set the
 * initialized flag. Any exception makes the task return false. onPostExecute then either schedules
 * the main screen or shows the retry dialog.
 */
package com.jaltalio.lolguide.client.activity;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.view.View;

import com.jaltalio.lolguide.client2.R;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class DbInitTask extends AsyncTask<Void, Integer, Boolean> {

    final IntroActivity activity;

    public DbInitTask(IntroActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Runs on the UI thread before doInBackground, so the panel is visible with an empty bar
     * before the first progress update.
     */
    @Override protected void onPreExecute() {
        super.onPreExecute();

        activity.progressText.setText(R.string.initial_db_copying);
        activity.progressBar.setProgress(0);
        activity.panel.setVisibility(View.VISIBLE);
    }

    @Override protected Boolean doInBackground(Void... params) {
        SQLiteDatabase fromDB = null;
        Cursor fromCursor = null;
        Cursor rowCursor = null;
        Cursor tableCursor = null;
        File tempFile = null;

        try {
            String INIT_DB_FILE = "init.db";
            // The two system bookkeeping tables are left out of the copy; this list is spliced
            // into the table query as a SQL literal.
            String IGNORE_TABLES = "'android_metadata', 'sqlite_sequence'";

            // initial database file
            tempFile = new File(activity.context.getFilesDir(), INIT_DB_FILE);

            // open database
            fromDB = SQLiteDatabase.openDatabase(tempFile.getAbsolutePath(),
                    null, SQLiteDatabase.OPEN_READONLY);
            SQLiteDatabase toDB = LolGuideDatabase.getInstance(activity.context).getWritableDatabase();

            // get table list
            fromCursor = fromDB.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN (" + IGNORE_TABLES + ")", null);
            rowCursor = null;
            tableCursor = null;

            ArrayList<String> fromColumns = new ArrayList<String>();
            ArrayList<String> toColumns = new ArrayList<String>();
            ArrayList<String> commonColumns = new ArrayList<String>();

            StringBuffer query = new StringBuffer();

            if(fromCursor != null) {
                // total counts every user table in init.db. tCount advances only for tables
                // actually copied, so a skipped table never moves the number shown as values[1].
                int total = fromCursor.getCount();
                int tCount = 0;

                // each table
                while(fromCursor.moveToNext()) {
                    // The lists are reused for each table and must be cleared, or the previous
                    // table's columns would leak into this insert.
                    fromColumns.clear();
                    toColumns.clear();
                    commonColumns.clear();

                    String tableName = fromCursor.getString(fromCursor.getColumnIndex("name"));

                    // from table
                    rowCursor = fromDB.query(tableName,
                            null, null, null, null, null, null);

                    // progress
                    publishProgress(total, tCount, 0, 0);

                    // to database
                    tableCursor = toDB.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                            new String[]{tableName});

                    // The table is copied only if a table of the same name already exists in the
                    // target; otherwise the else branch skips it.
                    if(tableCursor != null && tableCursor.moveToNext()) {
                        tableCursor.close();

                        fromColumns.addAll(Arrays.asList(rowCursor.getColumnNames()));

                        // One row is enough to learn the target's column names without reading its
                        // data.
                        tableCursor = toDB.query(tableName,
                                null, null, null, null, null, null, "1");

                        toColumns.addAll(Arrays.asList(tableCursor.getColumnNames()));
                        // Keeps the source's column order and drops columns missing on either
                        // side. For example, source (id, name, old) and target (id, name, icon)
                        // give (id, name).
                        for(String fromColumn : fromColumns) {
                            if (toColumns.contains(fromColumn)) {
                                commonColumns.add(fromColumn);
                            }
                        }

                        tableCursor.close();

                        int count = rowCursor.getCount();
                        int index = 0;
                        SQLiteStatement stmt = null;

                        // For a table t with common columns id and name, this builds INSERT OR
                        // REPLACE INTO t (id,name) VALUES (?,?). A row whose key already exists in
                        // the target is replaced instead of failing.
                        query.setLength(0);
                        query.append("INSERT OR REPLACE INTO ").append(tableName).append(" (");
                        for(int i = 0; i < commonColumns.size(); i++) {
                            if(i > 0) query.append(",");
                            query.append(commonColumns.get(i));
                        }
                        query.append(") VALUES (");
                        for(int i = 0; i < commonColumns.size(); i++) {
                            if(i > 0) query.append(",");
                            query.append("?");
                        }
                        query.append(")");

                        try {
                            // A failure rolls back only the current table; tables already
                            // committed stay in the target.
                            toDB.beginTransaction();
                            stmt = toDB.compileStatement(query.toString());

                            while (rowCursor.moveToNext()) {
                                // Values are (total, tCount, count, index), so the bar's max is
                                // this table's row count and its progress is the row being
                                // written.
                                publishProgress(total, tCount, count, index);

                                for (int i = 0; i < commonColumns.size(); i++) {
                                    // Every value is read and bound as text (a NULL cell as NULL),
                                    // leaving conversion to the target column's affinity.
                                    DatabaseUtils.bindObjectToProgram(stmt, i + 1,
                                            rowCursor.getString(rowCursor.getColumnIndex(commonColumns.get(i))));
                                }

                                stmt.executeInsert();
                                stmt.clearBindings();

                                index++;
                            }

                            // Without this mark, endTransaction rolls back the table's inserts,
                            // which is what happens when an exception is thrown inside the loop.
                            toDB.setTransactionSuccessful();
                        }
                        finally {
                            toDB.endTransaction();
                        }

                        rowCursor.close();

                        tCount++;
                    }
                    else {
                        // The target lacks this table, so both cursors are closed and the table
                        // stays uncopied.
                        tableCursor.close();
                        tableCursor = null;
                        rowCursor.close();
                    }
                }
            }

            // The source is closed before init.db is deleted. The flag is set last, so a failed
            // run leaves both the file and an unset flag.
            fromDB.close();

            tempFile.delete();
            AppHelper.setDatabaseInitialized(activity.context, true);
        }
        catch(Exception e) {
            Logger.error("PerfectLolGuide", e);
            return false;
        }
        finally {
            // Closes whatever an exception left open. Each close has its own try, so one failing
            // close does not stop the others.
            if(fromDB != null) try { fromDB.close(); } catch (Exception ignore) {}
            if(fromCursor != null) try { fromCursor.close(); } catch (Exception ignore) {}
            if(rowCursor != null) try { rowCursor.close(); } catch (Exception ignore) {}
            if(tableCursor != null) try { tableCursor.close(); } catch (Exception ignore) {}
        }
        return true;
    }

    @Override protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // Only the four-value updates from doInBackground are applied. The string shows tables
        // done out of the table total.
        if(values.length == 4) {
            activity.progressText.setText(activity.getResources().getString(R.string.initial_db_copying_progress, values[1], values[0]));
            activity.progressBar.setMax(values[2]);
            activity.progressBar.setProgress(values[3]);
        }
    }

    @Override protected void onPostExecute(Boolean success) {
        activity.panel.setVisibility(View.GONE);
        if(success) {
            activity.scheduleMainStart();
        }
        else {
            activity.showRetryDialog();
        }
        super.onPostExecute(success);
    }
}
