/*
 * Defines the Robolectric cases shared by the two list screens; each subclass names its activity
 * through screen() and inherits every test. Each case starts that screen, then taps rows, clicks
 * the _activity2 panel buttons, advances simulated time or changes the call state. It then checks
 * views, the static fields of PublicVariables, the bookmark values and the files on disk. Because
 * the player and its state are static and shared, some cases build a second activity to see a
 * track carried from one screen to another.
 */
package cyrafen.mymusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The jobs that the favorites and played-today fragments each do with their own code; both lists
 * hold Alpha (2001, 1 s) then Beta (2000, 2 s), both favorites.
 */
public abstract class ListScreenTest extends PlayerTestSupport {
    /**
     * Filled by startWithTwoTracks, so they stay null in cases that call start alone.
     */
    File alpha, beta;

    abstract Class<? extends Activity> screen();

    Activity start() {
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // and its panel wired before the case acts.
        return Robolectric.buildActivity(screen()).setup().get();
    }

    Activity startWithTwoTracks() throws Exception {
        // Rows are then indexed as 0 for Alpha and 1 for Beta, and the 1000 and 2000 ms lengths
        // give end clocks of "0 : 1" and "0 : 2".
        alpha = track("Alpha", 2001, 1, "bookmark", 1000);
        beta = track("Beta", 2000, 1, "bookmark", 2000);
        return start();
    }

    /** Starts the screen with its list still loading, checks the loading message, then loads it. */
    Activity startLoading() {
        List<Runnable> background = new ArrayList<>();
        // Background tasks are queued rather than run, so the screen first shows its loading
        // message with no adapter set on the list.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Activity activity = start();
        View loading = activity.findViewById(R.id.loading_message2);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertNull(((ListView) activity.findViewById(R.id.musicListViewContainer)).getAdapter());
        // Running the queued work and then idling the main looper delivers the loaded rows and
        // hides the message.
        background.forEach(Runnable::run);
        idle(0);
        assertEquals(View.GONE, loading.getVisibility());
        return activity;
    }

    @Test
    public void tapPlaysTheTrackAndTheClockAndSeekBarFollow() throws Exception {
        Activity activity = startWithTwoTracks();
        tapRow(activity, 1);

        // Tapping Beta plays it and fills the panel with its title, end clock "0 : 2" and start
        // clock "0 : 0". It shows pause on both icons and makes Beta the delete target and the
        // shared song name.
        assertTrue(PublicVariables.mediaPlayer.isPlaying());
        assertEquals("Beta", text(activity, R.id.current_music_panel_text_activity2));
        assertEquals("0 : 2", text(activity, R.id.ending_time_activity2));
        assertEquals("0 : 0", text(activity, R.id.starting_time_activity2));
        assertEquals(R.drawable.pause2, image(activity, R.id.play_pause_activity2));
        assertEquals(R.drawable.pause, image(activity, R.id.main_play_pause_activity2));
        assertEquals(beta, PublicVariables.fdelete);
        assertEquals("Beta", AllMusicFragment.NameOfSong);

        // After 1050 ms the start clock shows whole seconds, "0 : 1", and the seek bar, whose max
        // is the 2000 ms length, has passed 1000.
        idle(1050);
        assertEquals("0 : 1", text(activity, R.id.starting_time_activity2));
        SeekBar seekbar = (SeekBar) activity.findViewById(R.id.seekbar_activity2);
        assertEquals(2000, seekbar.getMax());
        assertTrue(seekbar.getProgress() >= 1000);
        // Moving the bar alone does not seek; the player jumps to 500 ms only once
        // onStopTrackingTouch runs, as at the end of a drag.
        seekbar.setProgress(500);
        shadowOf(seekbar).getOnSeekBarChangeListener().onStopTrackingTouch(seekbar);
        idle(0);
        assertEquals(500, PublicVariables.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void nextAndPreviousStopAtTheEndsAndHandTheTrackToAScreenOpenedNext() throws Exception {
        Activity activity = startWithTwoTracks();
        tapRow(activity, 0);
        assertEquals(R.drawable.favorite, image(activity, R.id.favorite2));

        click(activity, R.id.next_button_activity2);
        assertEquals("Beta", text(activity, R.id.current_music_panel_text_activity2));
        assertEquals("0 : 2", text(activity, R.id.ending_time_activity2));
        assertEquals(R.drawable.favorite2, image(activity, R.id.favorite2));
        assertEquals(beta, PublicVariables.fdelete);
        // A MainActivity built after next shows Beta, so a track chosen here reaches screens
        // opened later through shared state.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Beta", text(main, R.id.current_music_panel_text));
        // Next on the last row and previous on the first row keep the current track, and it keeps
        // playing.
        click(activity, R.id.next_button_activity2);
        assertEquals("Beta", text(activity, R.id.current_music_panel_text_activity2));
        click(activity, R.id.backward_button_activity2);
        assertEquals("Alpha", text(activity, R.id.current_music_panel_text_activity2));
        assertEquals(alpha, PublicVariables.fdelete);
        click(activity, R.id.backward_button_activity2);
        assertEquals("Alpha", text(activity, R.id.current_music_panel_text_activity2));
        assertTrue(PublicVariables.mediaPlayer.isPlaying());
    }

    @Test
    public void nextAndPreviousOnAnEmptyListLeaveThePlayerAlone() {
        Activity activity = start();
        // A player is set by hand while no rows are listed; neither button may replace or clear
        // it.
        MediaPlayer player = new MediaPlayer();
        PublicVariables.mediaPlayer = player;
        click(activity, R.id.next_button_activity2);
        click(activity, R.id.backward_button_activity2);
        assertSame(player, PublicVariables.mediaPlayer);
    }

    @Test
    public void previousAfterALongerListStepsIntoThisOne() throws Exception {
        // With Dee's added, the first screen lists three rows and row 2 is the last. Once every
        // audio row but Alpha's is deleted, a new screen lists one row, and previous from that old
        // position must land on Alpha.
        track("Dee's", 1999, 1, "bookmark", 1000);
        tapRow(startWithTwoTracks(), 2);
        cr.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title != ?", new String[]{"Alpha"});
        Activity activity = start();
        click(activity, R.id.backward_button_activity2);
        assertEquals("Alpha", text(activity, R.id.current_music_panel_text_activity2));
    }

    @Test
    public void nextOntoATitleWithAQuoteThenFavoriteAndDeleteActOnIt() throws Exception {
        // The title holds a quote mark; next from Beta must reach it, and favorite and delete must
        // then act on it and leave Beta alone.
        File quoted = track("Dee's", 1999, 1, "bookmark", 1000);
        Activity activity = startWithTwoTracks();
        tapRow(activity, 1);
        click(activity, R.id.next_button_activity2);
        assertEquals(quoted, PublicVariables.fdelete);
        assertEquals(R.drawable.favorite2, image(activity, R.id.favorite2));
        click(activity, R.id.favorite2);
        assertNull(bookmark("Dee's"));
        click(activity, R.id.delete2);
        // The positive button confirms; idling then runs the deletion before the file checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(quoted.exists());
        assertTrue(beta.exists());
    }

    @Test
    public void bothPlayPauseButtonsPauseAndResume() throws Exception {
        Activity activity = startWithTwoTracks();
        tapRow(activity, 0);

        // Either icon toggles, and both images change together with play_pause_state, 0 paused and
        // 1 playing.
        click(activity, R.id.main_play_pause_activity2);
        assertFalse(PublicVariables.mediaPlayer.isPlaying());
        assertEquals(0, PublicVariables.play_pause_state);
        assertEquals(R.drawable.play2, image(activity, R.id.play_pause_activity2));
        assertEquals(R.drawable.play, image(activity, R.id.main_play_pause_activity2));
        click(activity, R.id.play_pause_activity2);
        assertTrue(PublicVariables.mediaPlayer.isPlaying());
        assertEquals(1, PublicVariables.play_pause_state);
        assertEquals(R.drawable.pause2, image(activity, R.id.play_pause_activity2));
        assertEquals(R.drawable.pause, image(activity, R.id.main_play_pause_activity2));

        // Each step first pauses; then a row tap, previous or next must set the state back to 1,
        // because the new track starts playing.
        click(activity, R.id.play_pause_activity2);
        tapRow(activity, 1);
        assertEquals(1, PublicVariables.play_pause_state);
        click(activity, R.id.play_pause_activity2);
        click(activity, R.id.backward_button_activity2);
        assertEquals(1, PublicVariables.play_pause_state);
        click(activity, R.id.play_pause_activity2);
        click(activity, R.id.next_button_activity2);
        assertEquals(1, PublicVariables.play_pause_state);
    }

    @Test
    public void repeatModeStartsAtReplayAndToggles() throws Exception {
        Activity activity = start();
        // Repeat mode starts at replay; one click switches to next mode with its toast, and a
        // second click switches back.
        assertEquals(R.drawable.replay, image(activity, R.id.replay2));
        click(activity, R.id.replay2);
        assertEquals(R.drawable.next_button, image(activity, R.id.replay2));
        assertEquals("Next song will be Played", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.replay2);
        assertEquals(R.drawable.replay, image(activity, R.id.replay2));
    }

    @Test
    public void favoriteTogglesTheBookmarkBothWays() throws Exception {
        Activity activity = startWithTwoTracks();
        tapRow(activity, 0);

        // Alpha already has the bookmark, so the first click clears it and the second restores it;
        // Beta's bookmark is never touched.
        click(activity, R.id.favorite2);
        assertNull(bookmark("Alpha"));
        assertEquals(R.drawable.favorite, image(activity, R.id.favorite2));
        assertEquals("Removed from Favorites", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.favorite2);
        assertEquals("bookmark", bookmark("Alpha"));
        assertEquals(R.drawable.favorite2, image(activity, R.id.favorite2));
        assertEquals("bookmark", bookmark("Beta"));
    }

    @Test
    public void deleteAsksFirstAndYesRemovesTheRowAndFileAndRelaunches() throws Exception {
        Activity activity = startWithTwoTracks();
        // With no track chosen yet, delete opens no dialog.
        click(activity, R.id.delete2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tapRow(activity, 0);

        click(activity, R.id.delete2);
        // Declining leaves the file in place and the track playing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(alpha.exists());
        assertTrue(PublicVariables.mediaPlayer.isPlaying());
        click(activity, R.id.delete2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Confirming sets Alpha's bookmark value to "gone", removes its file but not Beta's, and
        // clears the shared player. The screen then finishes and starts MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP, which closes activities above an existing instance in the task.
        assertEquals("gone", bookmark("Alpha"));
        assertFalse(alpha.exists());
        assertTrue(beta.exists());
        assertNull(PublicVariables.mediaPlayer);
        assertTrue(activity.isFinishing());
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void endOfTrackReplaysInReplayModeAndPlaysTheNextWrappingInNextMode() throws Exception {
        Activity activity = startWithTwoTracks();
        tapRow(activity, 0);
        MediaPlayer first = PublicVariables.mediaPlayer;

        // By 1200 ms the 1000 ms Alpha has ended; in the default replay mode a fresh player plays
        // Alpha again.
        idle(1200);
        assertNotSame(first, PublicVariables.mediaPlayer);
        assertEquals("Alpha", text(activity, R.id.current_music_panel_text_activity2));
        // In next mode Alpha ends within 1000 ms and Beta follows; 2100 ms later Beta's 2000 ms
        // have run out and play wraps to the first row, Alpha.
        click(activity, R.id.replay2);
        idle(1000);
        assertEquals("Beta", text(activity, R.id.current_music_panel_text_activity2));
        idle(2100);
        assertEquals("Alpha", text(activity, R.id.current_music_panel_text_activity2));
        assertTrue(PublicVariables.mediaPlayer.isPlaying());
    }

    @Test
    public void theClockRunsOnceAndStopsWithTheScreen() throws Exception {
        // The 3000 ms track is still playing after 150 ms. The count checks that two taps and a
        // next on a one-row list leave a single clock, and that destroying the screen leaves none.
        track("Alpha", 2001, 1, "bookmark", 3000);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen()).setup();
        tapRow(controller.get(), 0);
        tapRow(controller.get(), 0);
        click(controller.get(), R.id.next_button_activity2);
        idle(150);
        assertEquals(1, clocks());
        controller.pause().stop().destroy();
        assertEquals(0, clocks());
    }

    @Test
    public void backArrowClosesTheScreen() {
        Activity activity = start();
        // The back arrow finishes the screen.
        click(activity, R.id.backImage);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callsPauseAndIdleResumesOnlyWhatWasPlaying() throws Exception {
        Activity activity = startWithTwoTracks();
        tapRow(activity, 0);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(TelephonyManager.class);

        // Ringing pauses playback and shows play icons; returning to idle resumes it with pause
        // icons because it was playing when the call came.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(PublicVariables.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play2, image(activity, R.id.play_pause_activity2));
        assertEquals(R.drawable.play, image(activity, R.id.main_play_pause_activity2));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(PublicVariables.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause2, image(activity, R.id.play_pause_activity2));

        // Off-hook also pauses; after a play/pause press during the call, the case expects idle to
        // leave the player stopped with the play icon.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(PublicVariables.mediaPlayer.isPlaying());
        click(activity, R.id.play_pause_activity2);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(PublicVariables.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play2, image(activity, R.id.play_pause_activity2));
    }

    @Test
    public void openedWhileATrackIsLoadedItShowsItAndItsState() throws Exception {
        // Alpha has no bookmark and is loaded and then paused from MainActivity. This screen must
        // still show its title, end clock "0 : 3" from 3000 ms and play icons, and its favorite
        // button must add Alpha's bookmark.
        track("Alpha", 2001, 1, null, 3000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapRow(main, 0);
        click(main, R.id.play_pause);

        Activity activity = start();
        assertEquals("Alpha", text(activity, R.id.current_music_panel_text_activity2));
        assertEquals("0 : 3", text(activity, R.id.ending_time_activity2));
        assertEquals(R.drawable.play2, image(activity, R.id.play_pause_activity2));
        assertEquals(R.drawable.play, image(activity, R.id.main_play_pause_activity2));
        assertFalse(PublicVariables.mediaPlayer.isPlaying());
        click(activity, R.id.favorite2);
        assertEquals("bookmark", bookmark("Alpha"));
    }
}
