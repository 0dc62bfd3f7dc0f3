// Stands in for the system media store, which Robolectric does not have. It is not shipped in the
// app: tests and the launcher register it under authority "media".
package cyrafen.mymusicplayer.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * A ContentProvider on an in-memory SQLite database with one table for the audio media rows and
 * one for the albums; the URI picks the table. query, insert, update and delete hand the given
 * projection, selection, arguments and sort order to SQLite unchanged.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    /**
     * Registers a new, empty stand-in, and has ShadowMediaPlayer, which stands in for the device's
     * player, give each file a duration from its size at 128 kbit/s (16 bytes a millisecond).
     */
    public static MediaStoreProvider register() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                File file = new File((String) ReflectionHelpers.getField(dataSource, "dataSource"));
                return new ShadowMediaPlayer.MediaInfo((int) (file.length() / 16), 0);
            }
        });
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,"
                + " album TEXT, album_id TEXT, _data TEXT, is_music INTEGER, year INTEGER, bookmark TEXT)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, album_art TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        // Every URI but the albums one goes to the whole audio table, even one ending in a row ID.
        // The system media store limits such a URI to that one row.
        return uri.equals(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI) ? "albums" : "audio";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
