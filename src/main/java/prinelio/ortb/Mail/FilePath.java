/*
 * Turns a Uri from a file picker into a file-system path. A file: Uri gives its own path, and a
 * content: Uri is resolved through the content resolver's data column. Any other scheme, or a
 * missing scheme, gives null.
 */
package prinelio.ortb.Mail;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FilePath {

    // Chemin du fichier choisi : celui d'une Uri file:, la colonne _data d'une Uri content:, sinon null
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    int colonne = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // An empty cursor makes moveToFirst false, so the method falls through to
                    // null; the finally block still closes the cursor when the return above is
                    // taken.
                    if (colonne >= 0 && cursor.moveToFirst()) {
                        return cursor.getString(colonne);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
