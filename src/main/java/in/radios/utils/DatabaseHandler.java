/*
 * Keeps favourite stations in one SQLite table, one row per add. AddtoFavorite inserts a row built
 * from an ItemRadio, RemoveFav deletes by radio_id, and getFavRow, getAllData and checkFav all
 * read through the private query helper, which turns rows back into ItemRadio objects, newest
 * first.
 */
package in.radios.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.radios.models.ItemRadio;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite stations, kept in SQLite.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on the next open, which drops the table and every
     * stored favourite.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "db_radio";
    private static final String TABLE_FAVORITE = "tbl_favorite";

    private static final String KEY_ID = "id";
    private static final String KEY_RADIO_ID = "radio_id";
    private static final String KEY_RADIO_NAME = "radio_name";
    private static final String KEY_RADIO_IMAGE = "radio_image";
    private static final String KEY_RADIO_URL = "radio_url";
    private static final String KEY_CATEGORY_NAME = "category_name";
    private static final String KEY_ESTADO_NAME = "estado_name";
    private static final String KEY_CIDADE_NAME = "cidade_name";
    private static final String KEY_UF = "uf";
    private static final String KEY_PAIS_NAME = "pais_name";

    /**
     * The order here is relied on: query reads cursor columns by position, so index 0 is id and 1
     * to 9 feed the ItemRadio constructor; reordering would swap its arguments.
     */
    private static final String[] COLUMNS = {KEY_ID, KEY_RADIO_ID, KEY_RADIO_NAME, KEY_RADIO_IMAGE, KEY_RADIO_URL,
            KEY_CATEGORY_NAME, KEY_ESTADO_NAME, KEY_CIDADE_NAME, KEY_UF, KEY_PAIS_NAME};

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT gives each insert a larger id than any before it, which is what the
        // newest-first sort uses. radio_id is not unique, so adding the same station twice stores
        // two rows.
        db.execSQL("CREATE TABLE " + TABLE_FAVORITE + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_RADIO_ID + " TEXT, " + KEY_RADIO_NAME + " TEXT, " + KEY_RADIO_IMAGE + " TEXT, "
                + KEY_RADIO_URL + " TEXT, " + KEY_CATEGORY_NAME + " TEXT, " + KEY_ESTADO_NAME + " TEXT, "
                + KEY_CIDADE_NAME + " TEXT, " + KEY_UF + " TEXT, " + KEY_PAIS_NAME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Favourites are discarded, not migrated, when the version changes.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);
        onCreate(db);
    }

    public void AddtoFavorite(ItemRadio item) {
        ContentValues values = new ContentValues();
        values.put(KEY_RADIO_ID, item.getRadio_id());
        values.put(KEY_RADIO_NAME, item.getRadio_name());
        values.put(KEY_RADIO_IMAGE, item.getRadio_image());
        values.put(KEY_RADIO_URL, item.getRadio_url());
        values.put(KEY_CATEGORY_NAME, item.getCategory_name());
        values.put(KEY_ESTADO_NAME, item.getEstado_name());
        values.put(KEY_CIDADE_NAME, item.getCidade_name());
        values.put(KEY_UF, item.getUf_name());
        values.put(KEY_PAIS_NAME, item.getPais_name());
        getWritableDatabase().insert(TABLE_FAVORITE, null, values);
    }

    public void RemoveFav(ItemRadio item) {
        // The ? placeholder binds the id as an argument, and every row with that radio_id is
        // removed, duplicates included.
        getWritableDatabase().delete(TABLE_FAVORITE, KEY_RADIO_ID + " = ?", new String[]{item.getRadio_id()});
    }

    /**
     * The stored rows of one station: empty when it is not a favourite.
     */
    public List<ItemRadio> getFavRow(String radio_id) {
        return query(KEY_RADIO_ID + " = ?", new String[]{radio_id});
    }

    public ArrayList<ItemRadio> getAllData() {
        // A null selection with null arguments reads every row.
        return query(null, null);
    }

    public boolean checkFav(String radio_id) {
        // Counts rows, so a station stored twice is still just one favourite here.
        return getFavRow(radio_id).size() > 0;
    }

    private ArrayList<ItemRadio> query(String selection, String[] selectionArgs) {
        ArrayList<ItemRadio> list = new ArrayList<>();
        // Sorted by id descending: rows with ids 1, 2 and 3 come back as 3, 2, 1.
        Cursor cursor = getReadableDatabase().query(TABLE_FAVORITE, COLUMNS, selection, selectionArgs, null, null, KEY_ID + " DESC");
        while (cursor.moveToNext()) {
            ItemRadio item = new ItemRadio(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
                    cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9));
            // The row id is not a constructor argument, so it is set separately from column 0.
            item.setId(cursor.getInt(0));
            list.add(item);
        }
        cursor.close();
        return list;
    }
}
