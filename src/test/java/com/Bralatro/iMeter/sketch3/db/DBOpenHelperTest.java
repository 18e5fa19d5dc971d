/*
 * Checks the database layer from outside the app. Rows inserted with DBOpenHelper must come back
 * through ContentResolver queries on the provider's uris, with and without a where clause. Opening
 * a database left at version 3 must leave only the two sketch tables, and getType must report
 * directory and item MIME types, or throw for an unknown table.
 */
package com.Bralatro.iMeter.sketch3.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.LandaRex.McRoom.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15: the content provider answers queries on the stored tables. */
@RunWith(RobolectricTestRunner.class)
public class DBOpenHelperTest {

    /**
     * A table's name follows this base, optionally followed by /id for a single row.
     */
    private static final String BASE = "content://com.LandaRex.McRoom/";

    @Test
    public void queriesAnswerTheStoredRowsNarrowedByTheWhereClause() {
        Application app = Phone.setUp(true);
        ContentResolver resolver = app.getContentResolver();
        DBOpenHelper db = new DBOpenHelper(app); // the app's own store
        // Each pair names a table and a column to fill. The keys 7 and 8 go into that column, so
        // the where clause can pick one of the two rows.
        String[][] tables = {{"excelModeTable", "model_id"}, {"excelProjectTable", "project_id"},
                {"excelLineTable", "line_id"}, {DAOConfig.Mc_Scene_Table, "s_name"}};
        for (String[] table : tables) {
            for (String key : new String[] {"7", "8"}) {
                ContentValues row = new ContentValues();
                row.put(table[1], key);
                db.insert(table[0], null, row);
            }
            try (Cursor all = resolver.query(Uri.parse(BASE + table[0]), null, null, null, null);
                 Cursor one = resolver.query(Uri.parse(BASE + table[0]), new String[] {"id", table[1]},
                         table[1] + " = ?", new String[] {"8"}, null)) {
                // The table's name is the assertion message, so a failure names the table.
                assertEquals(table[0], 2, all.getCount());
                assertEquals(1, one.getCount());
                one.moveToFirst();
                assertEquals("8", one.getString(1));
            }
        }
        // A path ending in /7 on excelModeTable must answer exactly one row.
        try (Cursor model = resolver.query(Uri.parse(BASE + "excelModeTable/7"), null, null, null, null)) {
            assertEquals(1, model.getCount());
        }
    }

    @Test
    public void aVersion3DatabaseGetsTheSketchTablesAndLosesTheOldOnes() {
        Application app = Phone.setUp(true);
        // The database file is prepared by hand at version 3, with both sketch tables dropped and
        // an old sketchInfoTable added, so the next DBOpenHelper opens it through its upgrade.
        try (SQLiteDatabase old = app.openOrCreateDatabase("bralatro.db", 0, null)) {
            old.execSQL("DROP TABLE IF EXISTS " + DAOConfig.Mc_Object_Table);
            old.execSQL("DROP TABLE IF EXISTS " + DAOConfig.Mc_Scene_Table);
            old.execSQL("CREATE TABLE sketchInfoTable (id integer)");
            old.setVersion(3);
        }
        // group_concat over the sorted names gives one string, which must list both sketch tables
        // and no sketchInfoTable.
        try (Cursor tables = new DBOpenHelper(app).rawQuery("select group_concat(name) from (select name from"
                + " sqlite_master where name in ('mcScenceTable', 'mcObjectTable', 'sketchInfoTable') order by name)", null)) {
            tables.moveToFirst();
            assertEquals("mcObjectTable,mcScenceTable", tables.getString(0));
        }
    }

    @Test
    public void getTypeNamesTheTemplateProjectAndRowTypes() {
        ContentResolver resolver = Phone.setUp(true).getContentResolver();
        for (String table : new String[] {"excelModeTable", "excelProjectTable", "excelLineTable"}) {
            // The whole table reports the dir type, and a single row (/1) reports the item type.
            assertEquals("vnd.android.cursor.dir/vnd.com.LandaRex.McRoom." + table,
                    resolver.getType(Uri.parse(BASE + table)));
            assertEquals("vnd.android.cursor.item/vnd.com.LandaRex.McRoom." + table,
                    resolver.getType(Uri.parse(BASE + table + "/1")));
        }
        // An unknown table in the path throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(Uri.parse(BASE + "unknown")));
    }
}
