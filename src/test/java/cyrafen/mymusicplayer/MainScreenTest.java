/*
 * Robolectric cases for MainActivity and the AllMusicFragment panel inside it, which uses the
 * unsuffixed view ids. Each case adds tracks, builds the screen, then taps rows, clicks buttons or
 * advances simulated time. It then checks the panel views, the static fields of PublicVariables,
 * the bookmark values and the files on disk. Some cases build a second MainActivity to show that
 * the loaded track, its play state and the repeat mode reach screens created later.
 */
package cyrafen.mymusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class MainScreenTest extends PlayerTestSupport {

    private MainActivity start() {
        // setup() takes the activity to resumed, and the cases read rows straight after with no
        // extra idling.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void launchIntentListsMusicByTitleOncePerProcess() throws Exception {
        // Added out of title order; the list must show Alpha then Beta with their artists, and
        // leave out Ringtone, whose third argument is 0.
        track("Beta", 2000, 1, null, 3000);
        track("Alpha", 2000, 1, null, 3000);
        track("Ringtone", 2000, 0, null, 3000);
        Context context = RuntimeEnvironment.getApplication();
        // The package's launch intent must resolve to MainActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals(2, rows(main));
        assertEquals("Alpha", row(main, 0, R.id.music_name));
        assertEquals("Artist Alpha", row(main, 0, R.id.music_detail));
        assertEquals("Beta", row(main, 1, R.id.music_name));
        // Further screens built in the same process must still list exactly two rows.
        start();
        assertEquals(2, rows(start()));
    }

    @Test
    public void tapPlaysTheTrackAndFillsThePanelThenTheClockFollows() throws Exception {
        track("Alpha", 2000, 1, null, 3000);
        // A 125000 ms track shows "2 : 5" on the end clock: 125 s is 2 minutes 5 seconds, with
        // seconds not zero-padded. The seek bar max is the length in ms.
        File beta = track("Beta", 2000, 1, null, 125000);
        MainActivity main = start();
        tapRow(main, 1);

        assertTrue(PublicVariables.mediaPlayer.isPlaying());
        assertEquals("Beta", text(main, R.id.current_music_panel_text));
        assertEquals("2 : 5", text(main, R.id.ending_time));
        assertEquals("0 : 0", text(main, R.id.starting_time));
        assertEquals(125000, ((SeekBar) main.findViewById(R.id.seekbar)).getMax());
        assertEquals(R.drawable.pause2, image(main, R.id.play_pause));
        assertEquals(R.drawable.pause, image(main, R.id.main_play_pause));
        assertEquals(beta, PublicVariables.fdelete);
        // The panel art is expected as a bitmap 210 pixels wide.
        BitmapDrawable art = (BitmapDrawable) ((ImageView) main.findViewById(R.id.music_panel_main_image)).getDrawable();
        assertEquals(210, art.getBitmap().getWidth());

        // At 61500 ms the start clock reads "1 : 1" and the bar has passed 61000.
        idle(61500);
        assertEquals("1 : 1", text(main, R.id.starting_time));
        SeekBar seekbar = (SeekBar) main.findViewById(R.id.seekbar);
        assertTrue(seekbar.getProgress() > 61000);
        // The player seeks to 100000 only when onStopTrackingTouch runs, not on setProgress alone.
        seekbar.setProgress(100000);
        shadowOf(seekbar).getOnSeekBarChangeListener().onStopTrackingTouch(seekbar);
        idle(0);
        assertEquals(100000, PublicVariables.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void nextAndPreviousStepOneTrackAndStopAtTheEnds() throws Exception {
        track("Alpha", 2000, 1, null, 3000);
        track("Beta", 2000, 1, "bookmark", 4000);
        MainActivity main = start();
        tapRow(main, 0);

        // Next to bookmarked Beta shows favorite2 and previous to Alpha shows favorite; next on
        // the last row and previous on the first keep the track playing.
        click(main, R.id.next_button);
        assertEquals("Beta", text(main, R.id.current_music_panel_text));
        assertEquals("0 : 4", text(main, R.id.ending_time));
        assertEquals(R.drawable.favorite2, image(main, R.id.favorite));
        click(main, R.id.next_button);
        assertEquals("Beta", text(main, R.id.current_music_panel_text));
        assertTrue(PublicVariables.mediaPlayer.isPlaying());
        click(main, R.id.backward_button);
        assertEquals("Alpha", text(main, R.id.current_music_panel_text));
        assertEquals(R.drawable.favorite, image(main, R.id.favorite));
        click(main, R.id.backward_button);
        assertEquals("Alpha", text(main, R.id.current_music_panel_text));
        assertTrue(PublicVariables.mediaPlayer.isPlaying());
    }

    @Test
    public void nextAndPreviousOnAnEmptyListLeaveThePlayerAlone() {
        MainActivity main = start();
        // A hand-set player with no rows listed must be neither replaced nor cleared by next or
        // previous.
        MediaPlayer player = new MediaPlayer();
        PublicVariables.mediaPlayer = player;
        click(main, R.id.next_button);
        click(main, R.id.backward_button);
        assertSame(player, PublicVariables.mediaPlayer);
    }

    @Test
    public void bothPlayPauseButtonsPauseAndResume() throws Exception {
        track("Alpha", 2000, 1, null, 3000);
        MainActivity main = start();
        // Before any tap there is no player, so the click is ignored and the state keeps its
        // starting 1.
        click(main, R.id.main_play_pause);
        assertNull(PublicVariables.mediaPlayer);
        assertEquals(1, PublicVariables.play_pause_state);
        tapRow(main, 0);

        click(main, R.id.play_pause);
        assertFalse(PublicVariables.mediaPlayer.isPlaying());
        assertEquals(0, PublicVariables.play_pause_state);
        assertEquals(R.drawable.play2, image(main, R.id.play_pause));
        assertEquals(R.drawable.play, image(main, R.id.main_play_pause));
        click(main, R.id.main_play_pause);
        assertTrue(PublicVariables.mediaPlayer.isPlaying());
        assertEquals(1, PublicVariables.play_pause_state);
        assertEquals(R.drawable.pause2, image(main, R.id.play_pause));
        assertEquals(R.drawable.pause, image(main, R.id.main_play_pause));

        // From paused, a row tap or next starts a track and puts the state back at 1.
        click(main, R.id.play_pause);
        tapRow(main, 0);
        assertEquals(1, PublicVariables.play_pause_state);
        click(main, R.id.play_pause);
        click(main, R.id.next_button);
        assertEquals(1, PublicVariables.play_pause_state);
    }

    @Test
    public void repeatModeStartsAtReplayAndToggles() throws Exception {
        MainActivity main = start();
        assertEquals(R.drawable.replay, image(main, R.id.replay));
        click(main, R.id.replay);
        assertEquals(R.drawable.next_button, image(main, R.id.replay));
        assertEquals("Next song will be Played", ShadowToast.getTextOfLatestToast());
        // The mode outlives this screen: a MainActivity built after the click also shows next
        // mode.
        assertEquals(R.drawable.next_button, image(start(), R.id.replay));
        click(main, R.id.replay);
        assertEquals(R.drawable.replay, image(main, R.id.replay));
        // The second click returns to replay with its own toast.
        assertEquals("Song will be Repeated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favoriteTogglesTheBookmarkBothWays() throws Exception {
        track("Alpha", 2000, 1, null, 3000);
        MainActivity main = start();
        // With no track loaded, favorite does nothing, not even a toast.
        click(main, R.id.favorite);
        assertNull(ShadowToast.getLatestToast());
        tapRow(main, 0);

        click(main, R.id.favorite);
        assertEquals("bookmark", bookmark("Alpha"));
        assertEquals(R.drawable.favorite2, image(main, R.id.favorite));
        assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast());
        click(main, R.id.favorite);
        assertNull(bookmark("Alpha"));
        assertEquals(R.drawable.favorite, image(main, R.id.favorite));
        assertEquals("Removed from Favorites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksFirstAndYesRemovesTheRowAndFileAndRelaunches() throws Exception {
        File alpha = track("Alpha", 2000, 1, null, 3000);
        MainActivity main = start();
        click(main, R.id.delete);
        // Delete with no track chosen opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tapRow(main, 0);
        MediaPlayer player = PublicVariables.mediaPlayer;

        click(main, R.id.delete);
        // Declining leaves Alpha without a bookmark, its file present and the same player playing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertNull(bookmark("Alpha"));
        assertTrue(alpha.exists());
        assertTrue(player.isPlaying());

        click(main, R.id.delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete this Music?", shadowOf(dialog).getMessage().toString());
        // After the prompt's text is checked, confirming marks the bookmark "gone", deletes the
        // file and clears the shared player. It then finishes the screen and relaunches
        // MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("gone", bookmark("Alpha"));
        assertFalse(alpha.exists());
        assertNull(PublicVariables.mediaPlayer);
        assertTrue(main.isFinishing());
        Intent relaunch = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void endOfTrackReplaysInReplayModeAndPlaysTheNextWrappingInNextMode() throws Exception {
        track("Alpha", 2000, 1, null, 1000);
        track("Beta", 2000, 1, null, 2000);
        MainActivity main = start();
        tapRow(main, 0);
        MediaPlayer first = PublicVariables.mediaPlayer;

        // Alpha's 1000 ms ends by 1200; replay mode gives it a new player that plays Alpha again.
        idle(1200);
        assertNotSame(first, PublicVariables.mediaPlayer);
        assertTrue(PublicVariables.mediaPlayer.isPlaying());
        assertEquals("Alpha", text(main, R.id.current_music_panel_text));

        // In next mode Alpha hands over to Beta, and when the 2000 ms Beta ends, play wraps to the
        // first row, Alpha.
        click(main, R.id.replay);
        idle(1000);
        assertEquals("Beta", text(main, R.id.current_music_panel_text));
        idle(2100);
        assertEquals("Alpha", text(main, R.id.current_music_panel_text));
        assertTrue(PublicVariables.mediaPlayer.isPlaying());
    }

    @Test
    public void theClockRunsOnceAndStopsWithTheScreen() throws Exception {
        track("Alpha", 2000, 1, null, 3000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Two taps and a next on a one-row list must leave one clock after 150 ms of a 3000 ms
        // track, and destroying the screen must leave none.
        tapRow(controller.get(), 0);
        tapRow(controller.get(), 0);
        click(controller.get(), R.id.next_button);
        idle(150);
        assertEquals(1, clocks());
        controller.pause().stop().destroy();
        assertEquals(0, clocks());
    }

    @Test
    public void aScreenOpenedWhileATrackIsLoadedShowsItAndItsState() throws Exception {
        track("Alpha", 2000, 1, null, 3000);
        MainActivity main = start();
        tapRow(main, 0);
        // Paused here; a second MainActivity must then take the title, end clock, play icons and
        // art from shared state. Its play/pause resumes the same player, and a third screen shows
        // the pause icon.
        click(main, R.id.play_pause);

        MainActivity again = start();
        assertEquals("Alpha", text(again, R.id.current_music_panel_text));
        assertEquals("0 : 3", text(again, R.id.ending_time));
        assertEquals(R.drawable.play2, image(again, R.id.play_pause));
        assertEquals(R.drawable.play, image(again, R.id.main_play_pause));
        assertNotNull(((ImageView) again.findViewById(R.id.music_panel_main_image)).getDrawable());
        assertFalse(PublicVariables.mediaPlayer.isPlaying());
        click(again, R.id.main_play_pause);
        assertTrue(PublicVariables.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause2, image(start(), R.id.play_pause));
    }

    @Test
    public void theTwoButtonsOpenFavoritesAndPlayedToday() throws Exception {
        // Alpha has the bookmark and Beta does not; the favorites screen built from the started
        // intent lists one row, and played today lists both.
        track("Alpha", 2001, 1, "bookmark", 3000);
        track("Beta", 2000, 1, null, 3000);
        MainActivity main = start();

        click(main, R.id.favorites_button);
        Intent favorites = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoriteActivity.class.getName(), favorites.getComponent().getClassName());
        assertEquals(1, rows(Robolectric.buildActivity(FavoriteActivity.class, favorites).setup().get()));
        click(main, R.id.played_today_button);
        Intent playedToday = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayedTodayActivity.class.getName(), playedToday.getComponent().getClassName());
        assertEquals(2, rows(Robolectric.buildActivity(PlayedTodayActivity.class, playedToday).setup().get()));
    }
}
