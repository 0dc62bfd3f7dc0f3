package cyrafen.mymusicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cyrafen.mymusicplayer.stubs.MediaStoreProvider;

/**
 * Registers the media store stand-in for each test, resets the state the app keeps in statics for
 * its process, and has the views and rows the tests read.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestSupport {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    ContentResolver cr;

    @Before
    public void startProcess() {
        // Statics live across tests in the same process, so without these lines one test's list,
        // current song, player and delete flag would carry into the next.
        AllMusicFragment.musicListItems.clear();
        AllMusicFragment.NameOfSong = null;
        AllMusicFragment.PicOfMusic = null;
        AllMusicFragment.CurrentmusicPosition = 0;
        FavoriteActivityFragment.CurrentmusicPosition = 0;
        PlayedTodayActivityFragment.CurrentmusicPosition = 0;
        PublicVariables.mediaPlayer = null;
        PublicVariables.play_pause_state = 1;
        PublicVariables.fdelete = null;
        // A new, empty provider each time, so rows inserted by an earlier test are not seen here.
        MediaStoreProvider.register();
        // The background part of each AsyncTask then runs synchronously on the thread that
        // executes it, instead of on a pool thread the test would have to wait for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        cr = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Adds a track whose file plays for the given milliseconds (16 bytes a millisecond). */
    File track(String title, int year, int isMusic, String bookmark, int millis) throws Exception {
        // The file is named after the title, so two tracks with one title in a test share one
        // file, and the second write truncates the first.
        File file = new File(folder.getRoot(), title + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[millis * 16]);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, "Artist " + title);
        values.put(MediaStore.Audio.Media.ALBUM, "Album " + title);
        // Every track made here shares album id "7".
        values.put(MediaStore.Audio.Media.ALBUM_ID, "7");
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
        values.put(MediaStore.Audio.Media.YEAR, year);
        values.put(MediaStore.Audio.Media.BOOKMARK, bookmark);
        cr.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** The BOOKMARK column of the track, or "gone" when its row is deleted. */
    String bookmark(String title) {
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "title = ?", new String[]{title}, null);
        // Only the first row with this title is read. A row whose bookmark was stored as null
        // gives null, which stays distinct from "gone".
        String bookmark = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.BOOKMARK)) : "gone";
        cursor.close();
        return bookmark;
    }

    static void idle(long millis) {
        // Moves the paused main looper's clock forward by millis and runs every message due by
        // then, such as a clock's next tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The app's own runnables waiting on the main looper: the clocks of the open screens. */
    static int clocks() {
        int count = 0;
        // Walks the queue's pending messages through its private linked list, fields mMessages and
        // next. Only messages carrying a Runnable whose class name starts with "cyrafen." are
        // counted, and a Runnable posted twice counts twice.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith("cyrafen.")) {
                count++;
            }
        }
        return count;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs only the work due now; delayed messages stay queued until idle() reaches them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passes the position as the item id too. There is no looper idle afterwards, so anything the
     * tap posts is still pending when this returns.
     */
    static void tapRow(Activity activity, int position) {
        ((ListView) activity.findViewById(R.id.musicListViewContainer)).performItemClick(null, position, position);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String row(Activity activity, int position, int id) {
        ListView list = (ListView) activity.findViewById(R.id.musicListViewContainer);
        // A null convertView makes the adapter build a fresh row each call, so a row can be read
        // without the list being laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static int rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.musicListViewContainer)).getAdapter().getCount();
    }
}
