/*
 * Wraps the app's SQLite database of cubes (table cubos: name and type) and solve times (table
 * tiempos: time text, owning cube id, copied cube name and type, and DNF and +2 flags). A caller
 * builds it with a Context, calls open() to get a writable database through the inner
 * DatabaseHelper, uses the create, fetch, update and delete methods, and then calls close(). All
 * of those methods share the database field. checkExternalDatabase instead opens a given file
 * read-only, only to test whether it holds a cubos table.
 */
package com.projects.pelayo.speedcubetimer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.projects.pelayo.speedcubetimer.models.Cube;
import com.projects.pelayo.speedcubetimer.models.Time;

public class DbAdapter {

    /**
     * COL_ID and COL_TIEMPOS_ID are both "_id", the autoincrement key of cubos and of tiempos. The
     * other names match the columns built in DatabaseHelper.onCreate.
     */
    public static final String COL_ID = "_id";
    public static final String COL_NOMBRE = "nombre";
    public static final String COL_TIPO = "tipo";
    public static final String COL_TIEMPOS_ID = "_id";
    public static final String COL_TIEMPOS_TIEMPO = "tiempo";
    public static final String COL_TIEMPOS_CUBO = "cubo";
    public static final String COL_TIEMPOS_CUBONOMBRE = "cubonombre";
    public static final String COL_TIEMPOS_CUBOTIPO = "cubotipo";
    public static final String COL_TIEMPOS_DNF = "dnf";
    public static final String COL_TIEMPOS_PLUS_TWO = "plustwo";

    /**
     * These are positions within the projections used by the fetch methods, not within the tables.
     * cubos is queried as _id, nombre, tipo, which gives 0, 1, 2.
     */
    public static final int INDEX_ID = 0;
    public static final int INDEX_NOMBRE = INDEX_ID + 1;
    public static final int INDEX_TIPO = INDEX_ID + 2;
    /**
     * tiempos is queried as _id, tiempo, cubo, cubonombre, cubotipo, dnf, plustwo, so DNF is read
     * at 5 and +2 at 6. Reordering a projection means updating these values.
     */
    public static final int INDEX_TIEMPOS_ID = 0;
    public static final int INDEX_TIEMPOS_TIEMPO= INDEX_TIEMPOS_ID + 1;
    public static final int INDEX_TIEMPOS_CUBO = INDEX_TIEMPOS_ID + 2;
    public static final int INDEX_TIEMPOS_CUBONOMBRE = INDEX_TIEMPOS_ID + 3;
    public static final int INDEX_TIEMPOS_CUBOTIPO= INDEX_TIEMPOS_ID + 4;
    public static final int INDEX_TIEMPOS_PLUS_TWO= INDEX_TIEMPOS_ID + 6;
    public static final int INDEX_TIEMPOS_DNF = INDEX_TIEMPOS_ID + 5;

    private final Context context;
    /**
     * Every data method uses this handle. It stays null until open() or checkExternalDatabase()
     * assigns it, so calling a data method before open() fails.
     */
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    public DbAdapter(Context ctx) {
        context = ctx;
    }


    /**
     * Returns true when the file at path opens read-only and answers a query on cubos, and false
     * when any step throws. It reassigns dbHelper and database and closes both, so the adapter
     * needs open() again afterwards.
     */
    public boolean checkExternalDatabase(String path) throws SQLException {

        boolean checkValues;

        try {

            dbHelper = new DatabaseHelper(context);
            database = dbHelper.openExternalDatabase(path);

            Cursor data;

            // Only whether the query runs matters, because its rows are never read. A file without
            // a cubos table therefore yields false.
            data = database.rawQuery("select DISTINCT nombre from cubos",null);

            data.close();

            database.close();
            dbHelper.close();

            checkValues = true;
        }catch(Exception exceptionCheckDb){
            // If the failure came after the read-only handle opened, the handle is closed here
            // before the helper.
            if (database != null) {
                database.close();
            }
            close();

            checkValues  = false;
        }

        return checkValues;

    }


    /**
     * Does nothing if no helper was ever created.
     */
    public void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Inserts a cube row but discards the generated _id, unlike createCubo(Cube), which returns
     * it.
     */
    public void createCubo(String nombre, String tipo){
        ContentValues initialValues = new ContentValues();

        initialValues.put(COL_TIPO, tipo);
        initialValues.put(COL_NOMBRE, nombre);

        database.insert("cubos", null, initialValues);
    }

    /**
     * The time is stored as text. The cube's name and type are copied into the row next to its id,
     * and the fetch methods read them from tiempos, not from cubos.
     */
    public void createTiempo(String tiempo, int cubo, String cubonombre, String cubotipo, int dnf, int plusTwo){
        ContentValues initialValues = new ContentValues();

        initialValues.put(COL_TIEMPOS_TIEMPO, tiempo);
        initialValues.put(COL_TIEMPOS_CUBO, cubo);
        initialValues.put(COL_TIEMPOS_CUBONOMBRE, cubonombre);
        initialValues.put(COL_TIEMPOS_CUBOTIPO, cubotipo);
        initialValues.put(COL_TIEMPOS_DNF, dnf);
        initialValues.put(COL_TIEMPOS_PLUS_TWO, plusTwo);

        database.insert("tiempos", null, initialValues);
    }

    /**
     * Returns the new row's _id, or -1 if SQLite could not insert it.
     */
    public long createCubo(Cube cube) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(COL_NOMBRE, cube.getNombre());
        initialValues.put(COL_TIPO, cube.getTipo());

        return database.insert("cubos", null, initialValues);
    }

    public long createTiempo(Time time) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(COL_TIEMPOS_TIEMPO, time.getTiempo());
        initialValues.put(COL_TIEMPOS_CUBO, time.getCubo());
        initialValues.put(COL_TIEMPOS_CUBOTIPO, time.getTipoCubo());
        initialValues.put(COL_TIEMPOS_CUBONOMBRE, time.getNombreCubo());
        initialValues.put(COL_TIEMPOS_DNF, time.getDnf());
        initialValues.put(COL_TIEMPOS_PLUS_TWO, time.getPlusTwo());
        return database.insert("tiempos", null, initialValues);
    }

    public void deleteAllCubos() {
        database.delete("cubos", null, null);
    }

    public void deleteAllTiempos() {
        database.delete("tiempos", null, null);
    }

    public void deleteCuboById(int id){
        database.delete("cubos", COL_ID + "=?", new String[]{String.valueOf(id)});
    }

    public void deleteTiempoById(int id){
        database.delete("tiempos", COL_TIEMPOS_ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes all times recorded for the cube with this _id. The cube row itself stays.
     */
    public void deleteTiemposByCuboId(int id){
        database.delete("tiempos", COL_TIEMPOS_CUBO + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * The cursor is returned already moved to its first row, so check getCount() before reading.
     * The caller must close it.
     */
    public Cursor fetchAllCubos() {
        Cursor mCursor = database.query("cubos", new String[]{COL_ID, COL_NOMBRE,
                COL_TIPO}, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    public Cursor fetchAllTiempos() {
        Cursor mCursor = database.query("tiempos", new String[]{COL_TIEMPOS_ID, COL_TIEMPOS_TIEMPO,
                COL_TIEMPOS_CUBO, COL_TIEMPOS_CUBONOMBRE, COL_TIEMPOS_CUBOTIPO, COL_TIEMPOS_DNF, COL_TIEMPOS_PLUS_TWO},
                null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }
    /**
     * Uses the same columns and cursor handling as fetchAllTiempos, restricted to rows whose cubo
     * equals id.
     */
    public Cursor fetchAllTiemposByCuboId(int id) {
        Cursor mCursor = database.query("tiempos", new String[]{COL_TIEMPOS_ID, COL_TIEMPOS_TIEMPO,
                        COL_TIEMPOS_CUBO, COL_TIEMPOS_CUBONOMBRE, COL_TIEMPOS_CUBOTIPO, COL_TIEMPOS_DNF, COL_TIEMPOS_PLUS_TWO},
                COL_TIEMPOS_CUBO + "=?", new String[]{String.valueOf(id)}, null, null, null, null );
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * With no matching row this returns Cube(0, "", ""). Autoincrement keys start at 1, so an id
     * of 0 marks a missing cube.
     */
    public Cube fetchCuboById(int id) {
        Cursor mCursor = database.query("cubos", new String[]{COL_ID, COL_NOMBRE,
                        COL_TIPO}, COL_ID + "=?", new String[]{String.valueOf(id)}, null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        int _id = 0;
        String tipo="";
        String nombre = "";

        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                _id = mCursor.getInt(INDEX_ID);
                nombre = mCursor.getString(INDEX_NOMBRE);
                tipo = mCursor.getString(INDEX_TIPO);
            }
            mCursor.close();
        }

        return new Cube(_id, nombre, tipo);
    }

    /**
     * Returns the row that moveToLast reaches on a query with no ORDER BY. When the table is
     * empty, the Time carries the placeholder values set below.
     */
    public Time fetchLastTiempo() {
        Cursor mCursor = database.query("tiempos", new String[]{COL_TIEMPOS_ID, COL_TIEMPOS_TIEMPO,
                COL_TIEMPOS_CUBO, COL_TIEMPOS_CUBONOMBRE, COL_TIEMPOS_CUBOTIPO, COL_TIEMPOS_DNF, COL_TIEMPOS_PLUS_TWO},
                null, null, null, null, null );

        int _id=0, cubo=0, plusTwo=0, dnf=0;
        String tiempo="00:00:000", cuboNombre="DATA_ERROR", cuboTipo="TYPE_ERROR";

        if(mCursor != null){
            if (mCursor.moveToLast()) {
                _id = mCursor.getInt(INDEX_TIEMPOS_ID);
                cubo = mCursor.getInt(INDEX_TIEMPOS_CUBO);
                plusTwo = mCursor.getInt(INDEX_TIEMPOS_PLUS_TWO);
                dnf = mCursor.getInt(INDEX_TIEMPOS_DNF);
                tiempo = mCursor.getString(INDEX_TIEMPOS_TIEMPO);
                cuboNombre = mCursor.getString(INDEX_TIEMPOS_CUBONOMBRE);
                cuboTipo = mCursor.getString(INDEX_TIEMPOS_CUBOTIPO);
            }
            mCursor.close();
        }

        return new Time(_id, tiempo, cubo, cuboNombre, cuboTipo, dnf, plusTwo);
    }

    /**
     * Works like fetchLastTiempo but for the row whose _id equals id. With no match, the
     * placeholders are returned, including id 0.
     */
    public Time fetchTiempoById(int id) {
        Cursor mCursor = database.query("tiempos", new String[]{COL_TIEMPOS_ID, COL_TIEMPOS_TIEMPO,
                COL_TIEMPOS_CUBO, COL_TIEMPOS_CUBONOMBRE, COL_TIEMPOS_CUBOTIPO, COL_TIEMPOS_DNF, COL_TIEMPOS_PLUS_TWO},
                COL_TIEMPOS_ID + "=?", new String[]{String.valueOf(id)}, null ,
                null, null, null );

        int _id=0, cubo=0, plusTwo=0, dnf=0;
        String tiempo="00:00:000", cuboNombre="DATA_ERROR", cuboTipo="DATA_ERROR";

        if(mCursor != null){
            if (mCursor.moveToFirst()) {
                _id = mCursor.getInt(INDEX_TIEMPOS_ID);
                cubo = mCursor.getInt(INDEX_TIEMPOS_CUBO);
                plusTwo = mCursor.getInt(INDEX_TIEMPOS_PLUS_TWO);
                dnf = mCursor.getInt(INDEX_TIEMPOS_DNF);
                tiempo = mCursor.getString(INDEX_TIEMPOS_TIEMPO);
                cuboNombre = mCursor.getString(INDEX_TIEMPOS_CUBONOMBRE);
                cuboTipo = mCursor.getString(INDEX_TIEMPOS_CUBOTIPO);
            }
            mCursor.close();
        }

        return new Time(_id, tiempo, cubo, cuboNombre, cuboTipo, dnf, plusTwo);
    }

    /**
     * Must run before any data method. Each call builds a new helper, and getWritableDatabase
     * creates or upgrades the SpeedCube file as needed.
     */
    public void open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();

    }

    /**
     * Overwrites the name and type of the row whose _id equals cubo.getId(). If no such row
     * exists, nothing changes.
     */
    public void updateCubos(Cube cubo) {
        ContentValues args = new ContentValues();
        args.put(COL_NOMBRE, cubo.getNombre());
        args.put(COL_TIPO, cubo.getTipo());
        database.update("cubos", args, COL_ID + "=?", new String[]{String.valueOf(cubo.getId())});
    }

    /**
     * Rewrites every column except _id in the row matching tiempo.getId(), including the copied
     * cube name and type.
     */
    public void updateTiempos(Time tiempo) {
        ContentValues args = new ContentValues();
        args.put(COL_TIEMPOS_TIEMPO, tiempo.getTiempo());
        args.put(COL_TIEMPOS_CUBO, tiempo.getCubo());
        args.put(COL_TIEMPOS_CUBONOMBRE, tiempo.getNombreCubo());
        args.put(COL_TIEMPOS_CUBOTIPO, tiempo.getTipoCubo());
        args.put(COL_TIEMPOS_DNF, tiempo.getDnf());
        args.put(COL_TIEMPOS_PLUS_TWO, tiempo.getPlusTwo());
        database.update("tiempos", args, COL_TIEMPOS_ID + "=?", new String[]{String.valueOf(tiempo.getId())});
    }

    /**
     * SQLiteOpenHelper calls onCreate when the SpeedCube database is first opened, and calls
     * onUpgrade when the stored version is below DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private SQLiteDatabase database;

        private static final String DATABASE_NAME = "SpeedCube";
        // NOTE: carefully update onUpgrade() when bumping database versions to make
        // sure user data is saved.
        private static final int DATABASE_VERSION = 2;


        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public SQLiteDatabase openExternalDatabase(String path){
            // Opens any SQLite file by path, read-only and outside this helper's versioning, so
            // onCreate and onUpgrade never run for it.
            database =  SQLiteDatabase.openDatabase(path, null,SQLiteDatabase.OPEN_READONLY);
            return database;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.w("CuboDBAdapter", "CREATE TABLE if not exists cubos ( _id INTEGER PRIMARY KEY autoincrement, " +
                    "nombre TEXT, tipo TEXT );");
            db.execSQL("CREATE TABLE if not exists cubos ( _id INTEGER PRIMARY KEY autoincrement, " +
                    "nombre TEXT, tipo TEXT );");
            db.execSQL("CREATE TABLE if not exists tiempos ( _id INTEGER PRIMARY KEY autoincrement, " +
                    "tiempo TEXT, cubo INTEGER, cubonombre TEXT, cubotipo TEXT, " +
                    "FOREIGN KEY (cubo) REFERENCES cubos(_id), FOREIGN KEY (cubonombre) REFERENCES cubos(nombre)," +
                    " FOREIGN KEY (cubotipo) REFERENCES cubos(tipo));");
            // Adding plustwo and dnf with ALTER TABLE gives a new database the same column layout
            // as one upgraded from version 1, with plustwo before dnf.
            db.execSQL("ALTER TABLE tiempos ADD COLUMN plustwo INTEGER;");
            db.execSQL("ALTER TABLE tiempos ADD COLUMN dnf INTEGER;");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("CuboDBAdapter", "Upgrading Database from version " + oldVersion + " to "
                    + newVersion);

            // Only newVersion is checked. Reaching 2 adds the plustwo and dnf columns to tiempos,
            // and no other version has a branch.
            switch (newVersion){
                case 2:
                    db.execSQL("ALTER TABLE tiempos ADD COLUMN plustwo INTEGER;");
                    db.execSQL("ALTER TABLE tiempos ADD COLUMN dnf INTEGER;");
                    break;
            }
        }
    }
}
