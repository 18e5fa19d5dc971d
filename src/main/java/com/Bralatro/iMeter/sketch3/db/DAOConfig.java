/*
 * Holds the scene and object table names, their CREATE statements and the content URI string for
 * the scene table. Each object row's s_id points to a scene row, and the object row is removed
 * when that scene row is deleted.
 */
package com.Bralatro.iMeter.sketch3.db;

/**
 *  数据库建表语句
 */
public class DAOConfig {

    //create mc scene table
    public static final String Mc_Scene_Table = "mcScenceTable";
    /**
     * IF NOT EXISTS lets this run on every create or upgrade without failing when the table
     * already exists.
     */
    public static final String Create_Mc_Scene_Table =
            "CREATE TABLE IF NOT EXISTS " + Mc_Scene_Table + " (" +
                "id integer primary key autoincrement, " +
                "s_name varchar(20) NOT NULL," +
                "s_img_url varchar(255)" +
            ");";

    /**
     * The path part is the scene table name, which is also the path registered for whole-table
     * scene queries in the provider.
     */
    public static final  String Query_Mc_Scene_Table = "content://com.LandaRex.McRoom/" + Mc_Scene_Table;

    //create mc object table
    public static final String Mc_Object_Table = "mcObjectTable";
    /**
     * Each object row stores start coordinates, optional end coordinates, a type defaulting to 0
     * and a scene id; the cascade applies only while foreign keys are switched on for the
     * connection.
     */
    public static final String Create_Mc_Object_Table =
            "CREATE TABLE IF NOT EXISTS " + Mc_Object_Table + " (" +
                "id integer primary key autoincrement, " +
                "o_startX REAL NOT NULL," +
                "o_startY REAL NOT NULL," +
                "o_endX REAL," +
                "o_endY REAL," +
                "o_type integer NOT NULL DEFAULT 0," +
                "o_measure TEXT," +
                "s_id integer," +
                "o_c varchar(32)," +
                "FOREIGN KEY(s_id) REFERENCES " + Mc_Scene_Table  + "(id) ON DELETE CASCADE" +
            " );";
}
