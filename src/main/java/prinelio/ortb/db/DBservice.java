/*
 * Keeps the service list in one SQLite table. open must run first to set the writable handle in
 * bdd; Truncate, Insererservice and recupererservices then all act on that handle.
 */
package prinelio.ortb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Les services en ligne (libellé, prix, lien des détails) reçus du serveur
public class DBservice extends SQLiteOpenHelper {

    private static final String TABLE_SERVICE = "service";
    private SQLiteDatabase bdd;

    public DBservice(Context context) {
        // At version 1 onUpgrade does nothing, so raising this number leaves the existing table
        // unchanged.
        super(context, "service.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_SERVICE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, libelle TEXT, prix TEXT, lien TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        bdd = getWritableDatabase();
    }

    public void Truncate() {
        bdd.delete(TABLE_SERVICE, null, null);
    }

    public void Insererservice(String libelle, String prix, String lien) {
        ContentValues values = new ContentValues();
        values.put("libelle", libelle);
        values.put("prix", prix);
        values.put("lien", lien);
        bdd.insert(TABLE_SERVICE, null, values);
    }

    public Cursor recupererservices() {
        // All columns are returned sorted by id, and because AUTOINCREMENT ids only grow, rows
        // come back in insertion order.
        return bdd.query(TABLE_SERVICE, null, null, null, null, null, "id");
    }
}
