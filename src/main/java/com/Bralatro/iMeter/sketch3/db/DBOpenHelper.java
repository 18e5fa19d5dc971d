/*
 * Wraps one SQLite database holding model, project and line tables plus scene and object tables,
 * and exposes it in two ways. As a ContentProvider, query() maps registered URIs to a table and a
 * projection map through a UriMatcher. As a directly built helper, often the getDbIntance
 * singleton, it runs raw SQL, loads scenes and their objects, syncs an edited object list and
 * deletes scenes. Both ways get the database from the inner SQLiteOpenHelper, which creates
 * tables, enables foreign keys and migrates old versions. The direct methods use the
 * sqlLiteDatabase field, so the Context constructor or onCreate() must have run first.
 */
package com.Bralatro.iMeter.sketch3.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.Bralatro.iMeter.sketch3.util.Constant;
import com.selvobex.loAndroid.drawingboard.Mc_Object;
import com.selvobex.loAndroid.drawingboard.Mc_Scene;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DBOpenHelper extends ContentProvider {

    //私有变量日志
    private static final String TAG = "DBOpenHelper";

    //数据库文件名
    private static final String DATABASE_NAME = "bralatro.db";

    //私有常量数据库版本
    private static final int DBVERSION = 5;

    //数据库操作帮助类(成员变量)
    private DBHelper dbHelper;

    //数据库操作帮助类(静态变量)
    private static DBOpenHelper dbOpenHelper;

    //数据库操作对象
    private SQLiteDatabase sqlLiteDatabase;

    //当前上下文环境
    private final Context cx;

    //创建型号表SQL
    private static final String createExcelModeTableSql = "CREATE TABLE IF NOT EXISTS excelModeTable (id integer primary key autoincrement, model_id varchar(20),model_name varchar(20), colume1 varchar(20),colume2 varchar(20),colume3 varchar(20),colume4 varchar(20),colume5 varchar(20),colume6 varchar(20),colume7 varchar(20));";
    //创建项目表SQL
    private static final String createExcelProjectTableSql = "CREATE TABLE IF NOT EXISTS excelProjectTable (id integer primary key autoincrement, project_id varchar(20),project_name varchar(20),model_id varchar(20));";
    //创建线路表SQL
    private static final String createExcelLineTableSql = "CREATE TABLE IF NOT EXISTS excelLineTable (id integer primary key autoincrement, line_id varchar(20),project_id varchar(20),colume1 varchar(20),colume2 varchar(20),colume3 varchar(20),colume4 varchar(20),colume5 varchar(20),colume6 varchar(20),colume7 varchar(20));";

    //配置语句
    //选择型号列表方法
    private static final int EXCEL_MODE_TABLE = 20;
    //选择选择型号详细信息方法
    private static final int EXCEL_MODE_TABLE1 = 21;
    //选择项目表列表方法
    private static final int EXCEL_PROJECT_TABLE = 22;
    //选择项目表详细信息方法
    private static final int EXCEL_PROJECT_TABLE1 = 23;
    //选择线路列表方法
    private static final int EXCEL_LINE_TABLE = 24;
    //选择线路详细信息方法
    private static final int EXCEL_LINE_TABLE1 = 25;

    /**
     * Codes 26 to 29 follow the table codes 20 to 25 so every registered pattern has a distinct
     * match value; DIR codes match a whole table, ITEM codes a path ending in a numeric id.
     */
    private static final int MC_SCENCE_DIR = 26;

    /**
     * Matches a scene path ending in a numeric id.
     */
    private static final int MC_SCENCE_ITEM = 27;

    private static final int MC_OBJECT_DIR = 28;

    private static final int MC_OBJECT_ITEM = 29;

    //配置UriMatcher变量
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Identity projection maps for SQLiteQueryBuilder; a requested column missing from the map
     * makes the query throw, and a null projection selects every column in the map, so a new table
     * column must also be added here.
     */
    private static final Map<String, String> EXCEL_MODE_COLUMNS = columnMap("id", "model_id", "model_name",
            "colume1", "colume2", "colume3", "colume4", "colume5", "colume6", "colume7");
    private static final Map<String, String> EXCEL_PROJECT_COLUMNS = columnMap("id", "project_id",
            "project_name", "model_id");
    private static final Map<String, String> EXCEL_LINE_COLUMNS = columnMap("id", "line_id", "project_id",
            "colume1", "colume2", "colume3", "colume4", "colume5", "colume6", "colume7");
    /**
     * Lists the same three columns as the scene CREATE statement.
     */
    private static final Map<String, String> MC_SCENE_COLUMNS = columnMap("id", "s_name", "s_img_url");

    /**
     * Builds a HashMap whose keys and values are the same names; columnMap("id", "s_name") gives
     * id to id and s_name to s_name, and a repeated name only overwrites its own entry.
     */
    private static Map<String, String> columnMap(String... columns) {
        Map<String, String> map = new HashMap<>();
        for (String column : columns) {
            map.put(column, column);
        }
        return map;
    }

    /**
     * Reads every scene row into a list; columns are read by position 0, 1 and 2, which matches
     * the id, s_name, s_img_url order of the scene CREATE statement, so reordering those columns
     * would change what lands in each field. An empty table yields an empty list.
     */
    public List<Mc_Scene> loadScenes() {
        final SQLiteDatabase db = sqlLiteDatabase;
        // 输出数据库场景表内容
        Cursor cursor;
        cursor  = db.rawQuery("select * from mcScenceTable", null);
        List<Mc_Scene> res = new ArrayList<>();
        while (cursor.moveToNext()) {
            Mc_Scene mc_scene = new Mc_Scene(cursor.getInt(0));
            mc_scene.setS_name(cursor.getString(1));
            mc_scene.setS_img_url(cursor.getString(2));
            res.add(mc_scene);
        }
        cursor.close();
        return res;
    }
    /**
     * Returns the objects whose s_id equals the given id, passed as a bound argument; positions 1
     * to 8 follow o_startX, o_startY, o_endX, o_endY, o_type, o_measure, s_id and o_c in the
     * object CREATE statement. An id with no objects yields an empty list.
     */
    public List<Mc_Object> loadSceneObjects(String id) {
        final SQLiteDatabase db = sqlLiteDatabase;
        Cursor cursor;
        // 输出数据库对象表中属于该场景的内容
        cursor = db.rawQuery("select * from mcObjectTable where s_id = ?", new String[]{id});
        List<Mc_Object> res = new ArrayList<>();
        while (cursor.moveToNext()) {
            Mc_Object mc_object = new Mc_Object(cursor.getInt(0));
            mc_object.setO_startX(cursor.getFloat(1));
            mc_object.setO_startY(cursor.getFloat(2));
            mc_object.setO_endX(cursor.getFloat(3));
            mc_object.setO_endY(cursor.getFloat(4));
            mc_object.setO_type(cursor.getInt(5));
            mc_object.setO_measure(cursor.getString(6));
            mc_object.setS_id(cursor.getInt(7));
            mc_object.setO_c(cursor.getString(8));
            res.add(mc_object);
        }
        cursor.close();
        return res;
    }

    /**
     * Returns the first list entry whose getID() matches obj's, or null when none does; the scan
     * is linear, so saveSceneObjects costs about the product of the two list sizes.
     */
    private Mc_Object findSaveID(Mc_Object obj, List<Mc_Object> list) {
        //find the object in the list with the same id
        for (Iterator<Mc_Object> iter = list.iterator();
             iter.hasNext();) {
            Mc_Object item = iter.next();
            if (obj.getID() == item.getID()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Diffs the previously loaded list oOrigin against the edited list oCur by id inside one
     * transaction: an id in both is updated only when equals() reports a change, an id only in
     * oOrigin is deleted, and what is left in oCur is inserted. Example: origin ids 1, 2, 3 and
     * current ids 2, 3 plus a new object with 3 edited gives delete 1, update 3, insert the new
     * one. oCur is changed by the call and afterwards holds only the inserted objects.
     */
    public void saveSceneObjects(List<Mc_Object> oOrigin, List<Mc_Object> oCur) {

        //Move all the changes to the database
        final SQLiteDatabase db = sqlLiteDatabase;

        // here is update the objects.
        db.beginTransaction(); //transaction

        // If any statement throws, setTransactionSuccessful is never reached and endTransaction in
        // finally rolls back every change made in this call.
        try {

            for (Iterator<Mc_Object> iter = oOrigin.iterator();
                 iter.hasNext();) {
                Mc_Object original = iter.next();
                Mc_Object current = findSaveID(original, oCur);
                if (current != null) {
                    if (!current.equals(original))
                        db.update(DAOConfig.Mc_Object_Table, current.getValue(),
                                "id = " + current.getID(), null);
                    // Removing each matched entry, changed or not, is what leaves only the new
                    // objects for the insert loop below.
                    oCur.remove(current);
                } else //delete
                    db.delete(DAOConfig.Mc_Object_Table, "id = " + original.getID(), null);
            }

            // here is add. The rest is the object to add.
            for (Iterator<Mc_Object> iter = oCur.iterator();
                 iter.hasNext();) {
                db.insert(DAOConfig.Mc_Object_Table, null, iter.next().getValue());
            }
            // endTransaction commits only when this line has been reached.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        //all updates are submitted.
    }

    /**
     * For each scene whose delete flag is set, deletes its row (its object rows follow through ON
     * DELETE CASCADE, since onOpen enables foreign keys on writable connections), deletes its .jpg
     * under the image and ListShot folders if present, and removes it from the caller's
     * collection. The iterator must therefore support remove(); scenes without the flag are left
     * as they are.
     */
    public void deleteScenes(Iterator<Mc_Scene> iter) {
        //db delete
        String path = null;
        String shot = null;
        File f = null;
        for(;iter.hasNext();) {
            Mc_Scene sc = iter.next();
            if (sc.delete) {
                // A scene with id 7 gives the clause id = 7.
                String where = "id = " + sc.getID();
                sqlLiteDatabase.delete(DAOConfig.Mc_Scene_Table, where, null);

                //delete image
                path = Constant.SDCARD + "image/";
                // The file name is getImageFileName() plus .jpg; a file that does not exist is
                // skipped.
                f = new File(path + sc.getImageFileName() + ".jpg");
                if (f.exists())
                    f.delete();

                shot = Constant.SDCARD + "ListShot/";
                f = new File(shot + sc.getImageFileName() + ".jpg");
                if (f.exists())
                    f.delete();

                // Removing through the iterator keeps the caller's collection in step with the
                // rows just deleted without a concurrent-modification error.
                iter.remove();
            }
        }
    }

    //定义数据库操作方法getDB()获取数据库操作
    public SQLiteDatabase getDB(){
        // Returns the connection shared by the direct methods; it stays null on an instance made
        // with the no-argument constructor until onCreate() runs.
        return sqlLiteDatabase;
    }
    //定义数据库操作方法execSQL(String sql, Object[] args)，有参数执行
    public void execSQL(String sql, Object[] args){
        sqlLiteDatabase.execSQL(sql,args);
    }
    //定义数据库操作方法execSQL(String sql)，无参数执行
    public void execSQL(String sql){
        sqlLiteDatabase.execSQL(sql);
    }
    //定义数据库操作方法rawQuery(String sql, String[] args)，参数执行
    public Cursor rawQuery(String sql, String[] args){
        // The caller owns the returned cursor and must close it.
        return sqlLiteDatabase.rawQuery(sql,args);
    }

    /**
     * 删除数据
     * @param table	 表名
     * @param whereClause	查询条件
     * @param whereArgs		查询值
     * @return 删除的行数
     */
    public int delete(String table, String whereClause, String[] whereArgs)
    {
        return sqlLiteDatabase.delete(table, whereClause, whereArgs);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return sqlLiteDatabase.update(table, values, whereClause, whereArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return sqlLiteDatabase.insert(table, nullColumnHack, values);
    }

    static{
        // 注册Uri匹配规则
        sUriMatcher.addURI("com.LandaRex.McRoom", "excelModeTable", EXCEL_MODE_TABLE);
        // The # wildcard matches one numeric segment, so excelModeTable/5 gives EXCEL_MODE_TABLE1
        // and query() reads 5 back as path segment 1.
        sUriMatcher.addURI("com.LandaRex.McRoom", "excelModeTable/#", EXCEL_MODE_TABLE1);
        sUriMatcher.addURI("com.LandaRex.McRoom", "excelProjectTable", EXCEL_PROJECT_TABLE);
        sUriMatcher.addURI("com.LandaRex.McRoom", "excelProjectTable/#", EXCEL_PROJECT_TABLE1);
        sUriMatcher.addURI("com.LandaRex.McRoom", "excelLineTable", EXCEL_LINE_TABLE);
        sUriMatcher.addURI("com.LandaRex.McRoom", "excelLineTable/#", EXCEL_LINE_TABLE1);
        // Scene paths reuse the table name from DAOConfig, so the scene URI string there matches
        // MC_SCENCE_DIR.
        sUriMatcher.addURI("com.LandaRex.McRoom", DAOConfig.Mc_Scene_Table, MC_SCENCE_DIR);
        sUriMatcher.addURI("com.LandaRex.McRoom", DAOConfig.Mc_Scene_Table + "/#", MC_SCENCE_ITEM);
        sUriMatcher.addURI("com.LandaRex.McRoom", DAOConfig.Create_Mc_Object_Table, MC_OBJECT_DIR);
        sUriMatcher.addURI("com.LandaRex.McRoom", DAOConfig.Create_Mc_Object_Table + "/#", MC_OBJECT_ITEM);

    }
    //数据库操作帮助类管理
    private class DBHelper extends SQLiteOpenHelper{
        /**
         *
         * @param context 上下文环境
         */
        public DBHelper(Context context){
            // When an existing file has a lower stored version than 5, SQLiteOpenHelper calls
            // onUpgrade with that old number; a new file goes through onCreate.
            super(context,DATABASE_NAME,null,DBVERSION);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            // SQLite keeps foreign keys off per connection by default, so they are switched on at
            // each open; without it the scene-to-object cascade does not fire. Read-only opens
            // skip this.
            if (!db.isReadOnly())
                db.execSQL("PRAGMA foreign_keys=ON;");
        }

        /*
        *创建型号表、项目表、线路表三张表
         */
        @Override
        public void onCreate(SQLiteDatabase qlLiteDatabase) {
            // A fresh database gets the three excel tables and then, through update2Tables, the
            // scene table followed by the object table that references it.
            qlLiteDatabase.execSQL(createExcelModeTableSql);
            qlLiteDatabase.execSQL(createExcelProjectTableSql);
            qlLiteDatabase.execSQL(createExcelLineTableSql);

            update2Tables(qlLiteDatabase);
        }

        /**
         *
         * @param db
         * @param oldVersion the old database version
         * @param newVersion the new database version
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Old versions 1 to 3 create the scene and object tables and fall through to the
            // version 4 step, which drops the old sketch tables; from 2 both steps run, from 4
            // only the drop, and any other old version does nothing. The IF NOT EXISTS and IF
            // EXISTS forms keep either step from failing when tables are already in the target
            // state.
            switch (oldVersion) {
                case 1 :
                case 2 :
                case 3 :
                    update2Tables(db);
                    // fall through: the version 4 step follows
                case 4 :
                    deleteTables(db);
                    break;
                default :
                    break;
            }
        }

        private void update2Tables(SQLiteDatabase db) {
            db.execSQL(DAOConfig.Create_Mc_Scene_Table);
            db.execSQL(DAOConfig.Create_Mc_Object_Table);
        }

        private void deleteTables(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS sketchInfoTable");
            db.execSQL("DROP TABLE IF EXISTS lineInfoTable");
            db.execSQL("DROP TABLE IF EXISTS arcInfoTable");
            db.execSQL("DROP TABLE IF EXISTS sketchDataInfoTable");
            db.execSQL("DROP TABLE IF EXISTS sketchNoteTable");
            db.execSQL("DROP TABLE IF EXISTS sketchInfoTable2");
            db.execSQL("DROP TABLE IF EXISTS lineInfoTable2");
            db.execSQL("DROP TABLE IF EXISTS arcInfoTable2");
            db.execSQL("DROP TABLE IF EXISTS sketchDataInfoTable2");
            db.execSQL("DROP TABLE IF EXISTS sketchNoteTable2");
        }
    }

    /**
     * Used when the system creates the provider; dbHelper and sqlLiteDatabase stay null until
     * onCreate() runs.
     */
    public DBOpenHelper(){
        cx = getContext();
    }

    /**
     * Opens, and creates or upgrades as needed, the writable database at once, so any open failure
     * surfaces here; this path does not go through onCreate().
     */
    public DBOpenHelper(Context cxt){
        cx = cxt;
        dbHelper = new DBHelper(cx);
        sqlLiteDatabase = dbHelper.getWritableDatabase();
        Log.i(TAG, "create table!!");
    }

    /**
     * Lazily builds one shared instance under the class lock; later calls return it and ignore
     * their Context. It is a different object from any instance the system creates as the
     * provider.
     */
    public static synchronized DBOpenHelper getDbIntance(Context cxt){
        if(dbOpenHelper == null){
            dbOpenHelper = new DBOpenHelper(cxt);
        }
        return dbOpenHelper;
    }

    @Override
    public boolean onCreate() {
        // Opens the writable database eagerly; returning true reports that the provider loaded.
        dbHelper = new DBHelper(getContext());
        sqlLiteDatabase = dbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Whole-table codes get a dir MIME type and id codes an item type; a code without a case
        // here, and NO_MATCH, throw IllegalArgumentException.
        switch (sUriMatcher.match(uri)) {
            case EXCEL_MODE_TABLE :
                return "vnd.android.cursor.dir/vnd.com.LandaRex.McRoom.excelModeTable";
            case EXCEL_MODE_TABLE1 :
                return "vnd.android.cursor.item/vnd.com.LandaRex.McRoom.excelModeTable";
            case EXCEL_PROJECT_TABLE :
                return "vnd.android.cursor.dir/vnd.com.LandaRex.McRoom.excelProjectTable";
            case EXCEL_PROJECT_TABLE1 :
                return "vnd.android.cursor.item/vnd.com.LandaRex.McRoom.excelProjectTable";
            case EXCEL_LINE_TABLE :
                return "vnd.android.cursor.dir/vnd.com.LandaRex.McRoom.excelLineTable";
            case EXCEL_LINE_TABLE1 :
                return "vnd.android.cursor.item/vnd.com.LandaRex.McRoom.excelLineTable";
            case MC_SCENCE_DIR :
                return "vnd.android.cursor.dir/vnd.com.LandaRex.McRoom.mcScenceTable";
            default :
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    @Override
    public Cursor query(Uri uri,
                        String[] projects,
                        String where,
                        String[] whereArgs,
                        String sortOrder) {
        // Chooses the table and projection map from the match code; for id URIs the id segment is
        // added as a WHERE term combined with the caller's selection, so excelProjectTable/12 adds
        // project_id=12.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (sUriMatcher.match(uri)) {
            case EXCEL_MODE_TABLE :
                qb.setTables("excelModeTable");
                qb.setProjectionMap(EXCEL_MODE_COLUMNS);
                break;
            case EXCEL_MODE_TABLE1 :
                qb.setTables("excelModeTable");
                qb.setProjectionMap(EXCEL_MODE_COLUMNS);
                qb.appendWhere("model_id=" + uri.getPathSegments().get(1));
                break;
            case EXCEL_PROJECT_TABLE :
                qb.setTables("excelProjectTable");
                qb.setProjectionMap(EXCEL_PROJECT_COLUMNS);
                break;
            case EXCEL_PROJECT_TABLE1 :
                qb.setTables("excelProjectTable");
                qb.setProjectionMap(EXCEL_PROJECT_COLUMNS);
                qb.appendWhere("project_id=" + uri.getPathSegments().get(1));
                break;
            case EXCEL_LINE_TABLE :
                qb.setTables("excelLineTable");
                qb.setProjectionMap(EXCEL_LINE_COLUMNS);
                break;
            case EXCEL_LINE_TABLE1 :
                qb.setTables("excelLineTable");
                qb.setProjectionMap(EXCEL_LINE_COLUMNS);
                qb.appendWhere("line_id=" + uri.getPathSegments().get(1));
                break;

            case MC_SCENCE_DIR:
                qb.setTables(DAOConfig.Mc_Scene_Table);
                qb.setProjectionMap(MC_SCENE_COLUMNS);
                break;
            default :
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
        // Strict mode has the builder validate the caller-supplied selection before running the
        // query.
        qb.setStrict(true);
        // Uses the helper's readable database rather than the sqlLiteDatabase field; both come
        // from the same DBHelper.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(db, projects, where, whereArgs, null, null, sortOrder, null);
        // Registers the cursor for change notifications on this uri, so a notifyChange on it
        // reaches the cursor's observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri,
                      ContentValues values,
                      String where,
                      String[] whereArgs) {
        return 0;
    }

}
