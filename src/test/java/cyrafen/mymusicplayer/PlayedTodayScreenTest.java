/*
 * Checks the list that PlayedTodayActivity shows when given sixteen music tracks, each a different
 * year: it holds fifteen, newest year first, with each row's year as its detail line.
 */
package cyrafen.mymusicplayer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

public class PlayedTodayScreenTest extends ListScreenTest {

    @Override
    Class<? extends Activity> screen() {
        return PlayedTodayActivity.class;
    }

    @Test
    public void listsAtMostFifteenTracksNewestYearFirstWithTheirYear() throws Exception {
        // Years 2000 to 2015 give sixteen tracks, each titled 3000 minus its year, so 2015 gives
        // "Track 985" and 2000 gives "Track 1000".
        for (int year = 2000; year < 2016; year++) {
            track("Track " + (3000 - year), year, 1, null, 1000);
        }
        Activity activity = startLoading();

        assertEquals(15, rows(activity));
        assertEquals("Track 985", row(activity, 0, R.id.music_name));
        assertEquals("2015", row(activity, 0, R.id.music_detail));
        // Row 14 is the fifteenth and last row, and 2001 gives "Track 999", so the 2000 track, the
        // oldest, is the one left out.
        assertEquals("Track 999", row(activity, 14, R.id.music_name));
        assertEquals("2001", row(activity, 14, R.id.music_detail));
    }
}
