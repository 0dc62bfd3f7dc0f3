/*
 * Runs each shared ListScreenTest case against FavoriteActivity, plus one check of which tracks
 * the favorites list holds.
 */
package cyrafen.mymusicplayer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

public class FavoriteScreenTest extends ListScreenTest {

    @Override
    Class<? extends Activity> screen() {
        return FavoriteActivity.class;
    }

    @Test
    public void listsTheFavoritesByTitleWithTheirAlbum() throws Exception {
        // Only the two tracks with the bookmark are listed, by title with Apple first; Apple is
        // kept although its third argument is 0, and Banana is left out.
        track("Cherry", 2000, 1, "bookmark", 1000);
        track("Banana", 2000, 1, null, 1000);
        track("Apple", 2000, 0, "bookmark", 1000);
        Activity activity = startLoading();

        assertEquals(2, rows(activity));
        assertEquals("Apple", row(activity, 0, R.id.music_name));
        assertEquals("Album Apple", row(activity, 0, R.id.music_detail));
        assertEquals("Cherry", row(activity, 1, R.id.music_name));
    }
}
