// Starts the app on Robolectric, which stands in for the device here.
// Run: mvn -B -q test -Dtest=MusicPlayerLauncher -Dmusic.dir=<folder of audio files>
package cyrafen.mymusicplayer.stubs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;

import cyrafen.mymusicplayer.AllMusicFragment;
import cyrafen.mymusicplayer.MusicListItems3;

/**
 * Fills the media store stand-in from the audio files in -Dmusic.dir, starts the package's launch
 * intent, prints the titles the main list shows and saves the screen as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicPlayerLauncher {

    @Test
    public void start() throws Exception {
        MediaStoreProvider.register();
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver cr = context.getContentResolver();
        File dir = new File(System.getProperty("music.dir")).getAbsoluteFile();
        File[] files = dir.listFiles();
        Arrays.sort(files);

        ContentValues album = new ContentValues();
        album.put(MediaStore.Audio.Albums._ID, 1);
        album.put(MediaStore.Audio.Albums.ALBUM, dir.getName());
        for (File file : files) {
            if (file.getName().matches("(?i).*\\.(jpe?g|png)")) {
                album.put(MediaStore.Audio.Albums.ALBUM_ART, file.getAbsolutePath());
            }
        }
        cr.insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, album);

        Calendar modified = Calendar.getInstance();
        for (File file : files) {
            if (!file.getName().matches("(?i).*\\.(mp3|ogg|wav|m4a|aac|flac|opus)")) {
                continue;
            }
            modified.setTimeInMillis(file.lastModified());
            ContentValues values = new ContentValues();
            // Title, artist and year come here from the file name without its extension, a fixed
            // "<unknown>" and the year the file was last modified, whereas the device's media
            // store takes them from tags inside the file.
            values.put(MediaStore.Audio.Media.TITLE, file.getName().replaceAll("\\.[^.]*$", ""));
            values.put(MediaStore.Audio.Media.ARTIST, "<unknown>");
            values.put(MediaStore.Audio.Media.ALBUM, dir.getName());
            values.put(MediaStore.Audio.Media.ALBUM_ID, "1");
            values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            values.put(MediaStore.Audio.Media.YEAR, modified.get(Calendar.YEAR));
            cr.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();

        ListAdapter adapter = AllMusicFragment.listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            System.out.println(((MusicListItems3) adapter.getItem(i)).getNameofMusic());
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + png.getAbsolutePath());
    }
}
