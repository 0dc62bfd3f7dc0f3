package cyrafen.mymusicplayer;

import android.media.MediaPlayer;

import java.io.File;

/**
 * State shared by the three screens: the one player, its play/pause state (1 playing, 0 paused)
 * and the file the delete button removes.
 */
public class PublicVariables {
    /**
     * Null until a track is played, and null again after a delete.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Starts at 1, so the first click on a loaded player pauses it.
     */
    public static int play_pause_state = 1;
    public static File fdelete;
    public static String nameDelete;
}
