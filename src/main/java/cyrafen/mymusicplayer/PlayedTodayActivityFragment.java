/*
 * Shows up to 15 media-store audio tracks, newest year first, and drives the host activity's
 * control panel for the shared player held in PublicVariables. onCreateView binds the panel views
 * and restores them from any player already running. It then starts LoadPlayedTodayTask to fill
 * musicListItems in the background and wires the buttons. playSelectedTrack and the next and
 * previous handlers each release the current player before creating a new one, then copy title,
 * art path and position into static fields mirrored to AllMusicFragment. UpdateSongTime polls the
 * player every 100 ms for the seek bar and end of track, guided by a replay mode kept in a private
 * file, and onDestroyView stops that loop and the call listener.
 */
package cyrafen.mymusicplayer;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Needs a host activity whose layout holds every control-panel id looked up in onCreateView, and
 * the fragment must be attached when that runs, since getActivity() and getContext() are used
 * directly.
 */
public class PlayedTodayActivityFragment extends Fragment {
    ListView listView;
    /**
     * Title of the track last started from this screen; the favorite toggle and the title lookups
     * in the next and previous handlers match on it, and as a static it outlives this fragment
     * instance.
     */
    static public String NameOfSong = null;
    /**
     * Album art file path of the current track, or null when the album row has none, in which case
     * a 210x210 copy of the default music bitmap is shown in both panel images.
     */
    static public String PicOfMusic = null;
    /**
     * Index into musicListItems of the current track. Being static, it can still hold a value from
     * an earlier list of a different length, which the previous handler clamps.
     */
    static public int CurrentmusicPosition;
    String year_of_song;
    ImageView play_pause_button, next_song_button, previous_song_button, imageview, replay, back_arrow, favorite, delete,
            music_panel_main_image, main_play_pause;
    TextView textview, startin_time, ending_time;
    RelativeLayout loading_message2;
    PhoneStateListener phoneStateListener;
    /*  This is extra */
    String name_of_song;
    /**
     * Together with name_of_song, year_of_song and fav, a scratch field overwritten for each row
     * read in LoadPlayedTodayTask, so afterwards it holds only the last row's value.
     */
    String path_of_song;
    String fav;
    /**
     * Backing list of musicListAdapter2, filled by LoadPlayedTodayTask off the main thread and
     * indexed by list click positions, CurrentmusicPosition and the completion logic.
     */
    ArrayList<MusicListItems2> musicListItems;
    MusicListAdapter2 musicListAdapter2;
    /*   MediaPlayer   */
    SeekBar seekbar;
    /**
     * Playback position and track length in milliseconds, kept as doubles; they are cast to int
     * for the seek bar and to long for the time labels.
     */
    double startTime;
    double finalTime;
    /**
     * Created on the main thread here, so UpdateSongTime runs there and may change views directly.
     */
    Handler myHandler;

    public PlayedTodayActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the list view comes from this inflated layout; every other view is found in the
        // activity, so this fragment controls widgets owned by the host screen.
        View rootView = inflater.inflate(R.layout.list_view, container, false);
        /*  Loading Message   */
        loading_message2 = (RelativeLayout) getActivity().findViewById
                (R.id.loading_message2);
        /*              back Arrow              */
        back_arrow = (ImageView) getActivity().findViewById
                (R.id.backImage);
/*   ************************ control panel ********************************************/
        /*   Music Control   */
        next_song_button = (ImageView) getActivity().findViewById
                (R.id.next_button_activity2);
        previous_song_button = (ImageView) getActivity().findViewById
                (R.id.backward_button_activity2);
        /*   Music Control   */
        /*              Favorite Icon                */
        favorite = (ImageView) getActivity().findViewById
                (R.id.favorite2);
        /*   ************Seek Bar   ********************************************/
        seekbar = (SeekBar) getActivity().findViewById(R.id.seekbar_activity2);
        /*   ****Seek Bar Time ********************************************/
        startin_time = (TextView) getActivity().findViewById(R.id.starting_time_activity2);
        ending_time = (TextView) getActivity().findViewById(R.id.ending_time_activity2);
        /* Title, Imageview and Play-Pause button of Music Panels   */
        textview = (TextView) getActivity().findViewById(R.id.current_music_panel_text_activity2);
        imageview = (ImageView) getActivity().findViewById(R.id.current_music_panel_image_activity2);
        play_pause_button = (ImageView) getActivity().findViewById(R.id.play_pause_activity2);
        music_panel_main_image = (ImageView) getActivity().findViewById(R.id.music_panel_main_image_activity2);
        main_play_pause = (ImageView) getActivity().findViewById(R.id.main_play_pause_activity2);
    /* This is extra */
        name_of_song = null;
        year_of_song = null;
        path_of_song = null;
        fav = null;
//  List view
        listView = (ListView) rootView.findViewById(R.id.musicListViewContainer);
        replay = (ImageView) getActivity().findViewById
                (R.id.replay2);
        myHandler = new Handler();
        musicListItems = new ArrayList<>();
        // The adapter wraps the still empty list and is attached only in onPostExecute, after the
        // task has added its rows.
        musicListAdapter2 = new MusicListAdapter2(getActivity(), musicListItems);
/*   Simple settings */
        loading_message2.setVisibility(View.GONE);
/*         Pause playback during phone calls         */
        try {
            // Ringing and an active call pause the player without changing play_pause_state, so
            // when the call ends the idle branch can restore playing or paused from that saved
            // value.
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    // phone is ringing or in a call, therefore stop music playback
                    if (TelephonyManager.CALL_STATE_RINGING == state) {
                        //when Ringing
                        if (PublicVariables.mediaPlayer != null) {
                            PublicVariables.mediaPlayer.pause();
                            play_pause_button.setImageResource(R.drawable.play2);
                            main_play_pause.setImageResource(R.drawable.play);
                        } else {
                            Log.v("", "");
                        }
                    } else if (TelephonyManager.CALL_STATE_IDLE == state) {
                        // phone call ended: restore the previous play/pause state
                        if (PublicVariables.mediaPlayer != null) {
                            // 0 means paused and 1 means playing; any other value leaves the
                            // player and icons untouched.
                            if (PublicVariables.play_pause_state == 0) {
                                PublicVariables.mediaPlayer.pause();
                                play_pause_button.setImageResource(R.drawable.play2);
                                main_play_pause.setImageResource(R.drawable.play);
                            } else if (PublicVariables.play_pause_state == 1) {
                                PublicVariables.mediaPlayer.start();
                                play_pause_button.setImageResource(R.drawable.pause2);
                                main_play_pause.setImageResource(R.drawable.pause);
                            }
                        } else {
                            Log.v("", "");
                        }
                    } else if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                        //when in a call
                        if (PublicVariables.mediaPlayer != null) {
                            PublicVariables.mediaPlayer.pause();
                            play_pause_button.setImageResource(R.drawable.play2);
                            main_play_pause.setImageResource(R.drawable.play);
                        } else {
                            Log.v("", "");
                        }
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };
            // The registration is undone in onDestroyView; any exception here is logged and the
            // screen works on without call handling.
            TelephonyManager mgr = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (mgr != null) {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            Log.v("", "");
        }
    /*
   ****************** MediaPlayer for Control panel Starts here *******************************************************/
        if (PublicVariables.mediaPlayer == null) {
            Log.v("ForEmptyif", "Emptyif");
        } else {
            // Fallback art used when AllMusicFragment has no art path for the running track.
            Bitmap DefaultImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.music), 210, 210, true);
            if (PublicVariables.play_pause_state == 0) {
                PublicVariables.mediaPlayer.pause();
                play_pause_button.setImageResource(R.drawable.play2);
                main_play_pause.setImageResource(R.drawable.play);
            } else if (PublicVariables.play_pause_state == 1) {
                PublicVariables.mediaPlayer.start();
                play_pause_button.setImageResource(R.drawable.pause2);
                main_play_pause.setImageResource(R.drawable.pause);
            }
            textview.setText(AllMusicFragment.NameOfSong);
            // Copied here so the favorite button and title lookups on this screen act on the track
            // that was already playing.
            NameOfSong = AllMusicFragment.NameOfSong;
            if (AllMusicFragment.PicOfMusic != null) {
                File file = new File(AllMusicFragment.PicOfMusic);
                Picasso.with(getContext()).load(file).into(imageview);
                Picasso.with(getContext()).load(file).into(music_panel_main_image);
            } else {
                imageview.setImageBitmap(DefaultImage);
                music_panel_main_image.setImageBitmap(DefaultImage);
            }
            // If the player throws here, finalTime and startTime stay 0 and the seek bar and
            // labels show zero.
            try {
                //get the current timeStamp
                finalTime = PublicVariables.mediaPlayer.getDuration();
                startTime = PublicVariables.mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                Log.v("", "");
            }
            //Set the Maximum progress
            //the maximum will be finaltime of the song
            seekbar.setMax((int) finalTime);
            /*   Set Text*/
            ending_starting_set_text();
            //Update the progress bar
            seekbar.setProgress((int) startTime);
            //Handler
            myHandler.postDelayed(UpdateSongTime, 100);
        }
        /* Fetching Data Start here  */
        try {
            // The task fills the list off the main thread, so the click and button handlers below
            // can run while musicListItems is still empty; the next and previous handlers check
            // for that.
            new LoadPlayedTodayTask().execute();
        } catch (Exception e) {
            Log.v("", "");
        }
        // The mode file holds "replay" or "next"; a missing or empty file reads as "" and is
        // initialised to "replay", which makes repeating the current track the default.
        if (readFromFile(getContext()).equals("")) {
            writeToFile("replay", getContext());
            Log.v("checkingReplayState", "1 " + readFromFile(getContext()));
            replay.setImageResource(R.drawable.replay);
        } else if (readFromFile(getContext()).equals("replay")) {
            replay.setImageResource(R.drawable.replay);
        } else {
            // Any content other than "" or "replay" shows the next icon.
            replay.setImageResource(R.drawable.next_button);
        }
        /* Fetching Data Ends Here  */
        /*back ArrowClick*/
        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        /*Replay Button*/
        replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the mode: "next" becomes "replay", and any other value, including
                // "replay", becomes "next".
                if (readFromFile(getContext()).equals("next")) {
                    writeToFile("replay", getContext());
                    replay.setImageResource(R.drawable.replay);
                    Toast.makeText(getContext(), "Song will be Repeated", Toast.LENGTH_SHORT).show();
                } else {
                    writeToFile("next", getContext());
                    replay.setImageResource(R.drawable.next_button);
                    Toast.makeText(getContext(), "Next song will be Played", Toast.LENGTH_SHORT).show();
                }
            }
        });
         /*   Clicking on item to play    */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes musicListItems directly, so it relies on the adapter
                // showing items in list order.
                playSelectedTrack(position);
            }
        });
        /*   Clicking on item to play ends here   */
        /*delete*/
        delete = (ImageView) getActivity().findViewById
                (R.id.delete2);
        // Does nothing when no player exists; otherwise asks for confirmation before removing the
        // track recorded in PublicVariables.fdelete.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PublicVariables.mediaPlayer != null) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("Delete Music")
                            .setMessage("Are you sure you want to delete this Music?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Removes the media-store row whose DATA path equals the
                                        // file's absolute path and then the file itself; the row
                                        // is removed even when the file delete then fails.
                                        if (PublicVariables.fdelete.exists()) {
                                            ContentResolver cr = getActivity().getContentResolver();
                                            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                            String where = MediaStore.MediaColumns.DATA + "=?";
                                            String[] selectionArgs = new String[]{PublicVariables.fdelete.getAbsolutePath()};
                                            cr.delete(uri, where, selectionArgs);
                                            if (PublicVariables.fdelete.delete()) {
                                                System.out.println("file Deleted");
                                            } else {
                                                System.out.println("file not Deleted");
                                            }
                                        }
                                        // The player is released and cleared before the restart
                                        // so no screen keeps using the deleted track.
                                        PublicVariables.mediaPlayer.release();
                                        PublicVariables.mediaPlayer = null;
                                        /*  Refresh*/
                                        Intent i = getContext()
                                                .getPackageManager()
                                                .getLaunchIntentForPackage(getContext()
                                                        .getPackageName());
                                        // Relaunches the app's launch activity with CLEAR_TOP
                                        // after finishing this one, so the app starts over without
                                        // the removed track's player.
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        getActivity().finish();
                                        getActivity().startActivity(i);
                                    } catch (Exception e) {
                                        // Any exception in this sequence, for example from a null
                                        // fdelete, is logged and the dialog closes without
                                        // restarting.
                                        Log.v("", "");
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });
        /*delete*/
        /*Next Button*/
        next_song_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on every tap, before the empty check, as the fallback art for a track with
                // no album art.
                Bitmap DefaultImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.music), 210, 210, true);
                // An empty list has no track to step to, so the player is left as it is.
                if (musicListItems.isEmpty()) {
                    return;
                }
                // The previous track is released before the next is created, so the shared player
                // field briefly holds null.
                releaseMediaPlayer();
                // Stops at the last item instead of wrapping.
                if (CurrentmusicPosition < musicListItems.size() - 1) {
                    // For a 15-item list, position 13 becomes 14; at 14 it stays 14, so the last
                    // track restarts from the beginning.
                    CurrentmusicPosition = CurrentmusicPosition + 1;
                } else {
                    CurrentmusicPosition = musicListItems.size() - 1;
                }
                MusicListItems2 musicItem = musicListItems.get(CurrentmusicPosition);
                NameOfSong = musicItem.getNameofMusic();
                String music_image = null;
                try {
                    // Looks up album art by the item's album id; managedQuery ties the cursor to
                    // the activity's lifecycle, and no matching row leaves music_image null.
                    Cursor cursor2 = getActivity().
                            managedQuery(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                                    new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + "=?",
                                    new String[]{String.valueOf(musicItem.getAlbumId())},
                                    null);
                    if (cursor2 != null && cursor2.moveToFirst()) {
                        music_image = cursor2.getString(cursor2.
                                getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                    }
                } catch (Exception e) {
                    Log.v("", "");
                }
                PicOfMusic = music_image;
                // Mirrored into AllMusicFragment's statics, which onCreateView reads to rebuild
                // the panel the next time this screen opens.
                AllMusicFragment.NameOfSong = NameOfSong;
                AllMusicFragment.PicOfMusic = PicOfMusic;
                try {
                    // MediaPlayer.create returns null when the file cannot be prepared; start then
                    // throws, the error is logged and the shared player stays null.
                    PublicVariables.mediaPlayer =
                            MediaPlayer.create(getContext(),
                                    Uri.parse(musicItem.getmusic().getAbsolutePath()));
                    PublicVariables.mediaPlayer.start();
                } catch (Exception e) {
                    Log.v("", "");
                }
                textview.setText(musicItem.getNameofMusic());
                if (PicOfMusic != null) {
                    File file = new File(PicOfMusic);
                    Picasso.with(getContext()).load(file).into(imageview);
                    Picasso.with(getContext()).load(file).into(music_panel_main_image);
                } else {
                    imageview.setImageBitmap(DefaultImage);
                    music_panel_main_image.setImageBitmap(DefaultImage);
                }
                play_pause_button.setImageResource(R.drawable.pause2);
                main_play_pause.setImageResource(R.drawable.pause);
                // Marks the state as playing so the call listener and the play-pause buttons
                // continue from playing.
                PublicVariables.play_pause_state = 1;
                // With no player created these calls throw, and finalTime and startTime keep their
                // earlier values.
                try {
                    //get the current timeStamp
                    finalTime = PublicVariables.mediaPlayer.getDuration();
                    startTime = PublicVariables.mediaPlayer.getCurrentPosition();
                } catch (Exception e) {
                    Log.v("", "");
                }
                //Set the Maximum progress
                //the maximum will be finaltime of the song
                seekbar.setMax((int) finalTime);
                /*   Set Text*/
                ending_starting_set_text();
                //Update the progress bar
                seekbar.setProgress((int) startTime);
                //Handler
                myHandler.postDelayed(UpdateSongTime, 100);
        /*  Favorite Checking button  */
                ContentResolver cr = getActivity().getContentResolver();
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
                try {
                    // The title is passed as an argument, so titles with quotes match too.
                    Cursor cursor = cr.query(uri, null,
                            MediaStore.Audio.Media.TITLE + " = ?", new String[]{NameOfSong}, sortOrder);
                    if (cursor != null && cursor.moveToFirst()) {
                    /* This line is for delete button , to delete the song */
                        PublicVariables.fdelete = new File
                                (cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                    }
                    if (cursor != null && cursor.moveToFirst()) {
                        // A non-null BOOKMARK value counts as a favorite and shows favorite2; null
                        // shows the plain favorite icon.
                        if (cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.BOOKMARK)) == null) {
                            favorite.setImageResource(R.drawable.favorite);
                        } else {
                            favorite.setImageResource(R.drawable.favorite2);
                        }
                        //no need to use cursor anymore-->release resources
                        cursor.close();
                    } else if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    Log.v("", "");
                }
            }
        });
        /*Previous Button*/
        previous_song_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap DefaultImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.music), 210, 210, true);
                // The empty check must come before releaseMediaPlayer, so with no list the current
                // track keeps playing.
                if (musicListItems.isEmpty()) {
                    return;
                }
                releaseMediaPlayer();
                // Stops at the first item instead of wrapping. The position may come from a
                // longer list shown before, so it steps into this one.
                if (CurrentmusicPosition != 0) {
                    // For a 15-item list, position 3 becomes 2, while a position of 20 left from a
                    // longer list becomes min(20, 15) - 1 = 14.
                    CurrentmusicPosition = Math.min(CurrentmusicPosition, musicListItems.size()) - 1;
                } else {
                    CurrentmusicPosition = 0;
                }
                MusicListItems2 musicItem = musicListItems.get(CurrentmusicPosition);
                NameOfSong = musicItem.getNameofMusic();
                String music_image = null;
                try {
                    Cursor cursor2 = getActivity().
                            managedQuery(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                                    new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + "=?",
                                    new String[]{String.valueOf(musicItem.getAlbumId())},
                                    null);
                    if (cursor2 != null && cursor2.moveToFirst()) {
                        music_image = cursor2.getString(cursor2.
                                getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                    }
                } catch (Exception e) {
                    Log.v("", "");
                }
                PicOfMusic = music_image;
                // Same mirroring as in the next handler, so both screens agree on the track.
                AllMusicFragment.NameOfSong = NameOfSong;
                AllMusicFragment.PicOfMusic = PicOfMusic;
                try {
                    PublicVariables.mediaPlayer =
                            MediaPlayer.create(getContext(),
                                    Uri.parse(musicItem.getmusic().getAbsolutePath()));
                    PublicVariables.mediaPlayer.start();
                } catch (Exception e) {
                    Log.v("", "");
                }
                textview.setText(musicItem.getNameofMusic());
                if (PicOfMusic != null) {
                    File file = new File(PicOfMusic);
                    Picasso.with(getContext()).load(file).into(imageview);
                    Picasso.with(getContext()).load(file).into(music_panel_main_image);
                } else {
                    imageview.setImageBitmap(DefaultImage);
                    music_panel_main_image.setImageBitmap(DefaultImage);
                }
                play_pause_button.setImageResource(R.drawable.pause2);
                main_play_pause.setImageResource(R.drawable.pause);
                // Same playing state as the next handler; the lookup below also sets the delete
                // target and favorite icon from the first row with this title.
                PublicVariables.play_pause_state = 1;
                try {
                    //get the current timeStamp
                    finalTime = PublicVariables.mediaPlayer.getDuration();
                    startTime = PublicVariables.mediaPlayer.getCurrentPosition();
                } catch (Exception e) {
                    Log.v("", "");
                }
                //Set the Maximum progress
                //the maximum will be finaltime of the song
                seekbar.setMax((int) finalTime);
                       /*   Set Text*/
                ending_starting_set_text();
                //Update the progress bar
                seekbar.setProgress((int) startTime);
                //Handler
                myHandler.postDelayed(UpdateSongTime, 100);
        /*  Favorite Checking button  */
                ContentResolver cr = getActivity().getContentResolver();
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
                try {
                    Cursor cursor = cr.query(uri, null,
                            MediaStore.Audio.Media.TITLE + " = ?", new String[]{NameOfSong}, sortOrder);
                    if (cursor != null && cursor.moveToFirst()) {
                    /* This line is for delete button , to delete the song */
                        PublicVariables.fdelete = new File
                                (cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                    }
                    if (cursor != null && cursor.moveToFirst()) {
                        if (cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.BOOKMARK)) == null) {
                            favorite.setImageResource(R.drawable.favorite);
                        } else {
                            favorite.setImageResource(R.drawable.favorite2);
                        }
                        //no need to use cursor anymore-->release resources
                        cursor.close();
                    } else if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    Log.v("", "");
                }
            }
        });
/*      Play, Pause Button*/
        play_pause_button.setOnClickListener(new View.OnClickListener() {
            // Both play-pause buttons share play_pause_state and each updates both icons, so the
            // small and main panels show the same state after either is tapped.
            public void onClick(View v) {
                if (PublicVariables.mediaPlayer != null) {
                    if (PublicVariables.play_pause_state == 1) {
                        PublicVariables.mediaPlayer.pause();
                        play_pause_button.setImageResource(R.drawable.play2);
                        main_play_pause.setImageResource(R.drawable.play);
                        PublicVariables.play_pause_state = 0;
                    } else if (PublicVariables.play_pause_state == 0) {
                        PublicVariables.mediaPlayer.start();
                        play_pause_button.setImageResource(R.drawable.pause2);
                        main_play_pause.setImageResource(R.drawable.pause);
                        PublicVariables.play_pause_state = 1;
                    }
                }
            }
        });
         /*      Play,Pause Button*/
        main_play_pause.setOnClickListener(new View.OnClickListener() {
            // Same toggle as play_pause_button; change both together to keep the panels in step.
            public void onClick(View v) {
                if (PublicVariables.mediaPlayer != null) {
                    if (PublicVariables.play_pause_state == 1) {
                        PublicVariables.mediaPlayer.pause();
                        play_pause_button.setImageResource(R.drawable.play2);
                        main_play_pause.setImageResource(R.drawable.play);
                        PublicVariables.play_pause_state = 0;
                    } else if (PublicVariables.play_pause_state == 0) {
                        PublicVariables.mediaPlayer.start();
                        play_pause_button.setImageResource(R.drawable.pause2);
                        main_play_pause.setImageResource(R.drawable.pause);
                        PublicVariables.play_pause_state = 1;
                    }
                }
            }
        });
         /*
      *
      * ****************** MediaPlayer for Control panel Ends here ***************************************************************
      * */
         /*   Favorite Button*/
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favorites are stored in the media store BOOKMARK column of every row whose title
                // matches the current title, so tracks with the same title change together.
                if (PublicVariables.mediaPlayer != null) {
                    ContentValues updateValues = new ContentValues();
                    String selection = MediaStore.Audio.Media.TITLE + " = ?";
                    String[] selectionArgs = new String[]{"" + NameOfSong};
                    ContentResolver cr = getActivity().getContentResolver();
                    Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
                    String bookMarkColumn = null;
                    try {
                        Cursor cursor = cr.query(uri, null, selection, selectionArgs, sortOrder);
                        // Only the first matching row decides the direction: a null bookmark
                        // becomes the string "bookmark", anything else becomes null.
                        if (cursor != null && cursor.moveToFirst()) {
                            bookMarkColumn = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.BOOKMARK));
                            // a set bookmark marks the song as a favorite; toggle it
                            if (bookMarkColumn == null) {
                                updateValues.put(MediaStore.Audio.Media.BOOKMARK, "bookmark");
                                getActivity().getContentResolver().update
                                        (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, updateValues, selection, selectionArgs);
                                favorite.setImageResource(R.drawable.favorite2);
                                Toast.makeText(getContext(), "Added to Favorites", Toast.LENGTH_SHORT).show();
                            } else {
                                updateValues.putNull(MediaStore.Audio.Media.BOOKMARK);
                                getActivity().getContentResolver().update
                                        (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, updateValues, selection, selectionArgs);
                                favorite.setImageResource(R.drawable.favorite);
                                Toast.makeText(getContext(), "Removed from Favorites", Toast.LENGTH_SHORT).show();
                            }
                            //no need to use cursor anymore-->release resources
                            cursor.close();
                        } else if (cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        Log.v("", "");
                    }
                }
            }
        });
         /*   Favorite Button*/
        return rootView;
    }

/** Reads the stored replay mode ("replay" or "next")        */
    private String readFromFile(Context context) {
        // Lines are joined without separators, so a written "replay" reads back exactly; a missing
        // file is logged and yields "", which callers treat as unset.
        String ret = "";
        try {
            InputStream inputStream = context.openFileInput("replay.txt");
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }
        return ret;
    }

    /** Stores the replay mode        */
    private void writeToFile(String data, Context context) {
        try {
            // MODE_PRIVATE replaces the previous content, so the file holds only the latest mode
            // word.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("replay.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /*******************************************************************************************/
    /*   Fetching Music style */
    public class LoadPlayedTodayTask extends AsyncTask<Void, Void, Void> {
        /**
         * Shows the loading panel on the main thread before the query starts; onPostExecute hides
         * it again.
         */
        @Override
        protected void onPreExecute() {
            loading_message2.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // getActivity() is called on the background thread, so the fragment must still be
            // attached when the task runs.
            ContentResolver cr = getActivity().getContentResolver();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            try {
                // LIMIT 15 is carried in the sort string, so the provider returns at most 15 rows,
                // latest year first; in SQLite's descending order rows with no year come after
                // those with one.
                Cursor cursor = cr.query(uri,null,null, null,
                        MediaStore.Audio.AudioColumns.YEAR + " DESC LIMIT 15");
                if(cursor != null && cursor.moveToFirst()){
                    while(!cursor.isAfterLast()) {
                        // Rows without a title are skipped, and a row whose reading throws, such
                        // as one with a null DATA path making new File fail, is dropped without
                        // stopping the loop.
                        if(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)) != null) {
                            try{
                                fav = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.BOOKMARK));
                                name_of_song = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                                year_of_song = cursor.getString(cursor.getColumnIndex
                                        (MediaStore.Audio.Media.YEAR));
                                path_of_song = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                                String album_id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                                File file = new File(path_of_song);
                                musicListItems.add(new MusicListItems2(name_of_song, year_of_song, album_id, file));
                            } catch (Exception e){
                                Log.v("ForEmptyCatch","EmptyCatch");
                            }
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                } else if (cursor != null) {
                    cursor.close();
                }
            } catch ( Exception e){
                Log.v("","");
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the loop, so the list shows every loaded row at once.
            listView.setAdapter(musicListAdapter2);
            loading_message2.setVisibility(View.GONE);
            super.onPostExecute(aVoid);
        }
    }
    /*   Fetching Music style */
/* function to stop playing previous song            */
    private void releaseMediaPlayer() {
        // Releases and clears the shared player so code that checks it for null sees nothing
        // playing; does nothing when there is none.
        if (PublicVariables.mediaPlayer != null) {
            PublicVariables.mediaPlayer.release();
            PublicVariables.mediaPlayer = null;
        }
    }
/* function to stop playing previous song            */

    /** Play function            */
    public void playSelectedTrack(int position) {
        // Decodes and scales the fallback art on every call, even when album art is found.
        Bitmap myImage = BitmapFactory.decodeResource(getResources(),R.drawable.music);
        Bitmap DefaultImage = Bitmap.createScaledBitmap(myImage, 210, 210, true);
        // Released before the list lookup, so a position outside musicListItems throws only after
        // the old track has stopped, leaving nothing playing.
        releaseMediaPlayer();
        MusicListItems2 musicItem = musicListItems.get(position);
 /*  Finding the music Position path and other thing here*/
        String music_image = null;
        try {
            Cursor cursor2 = getActivity().
                    managedQuery(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + "=?",
                            new String[]{String.valueOf(musicItem.getAlbumId())},
                            null);
            if (cursor2 != null && cursor2.moveToFirst()) {
                music_image = cursor2.getString(cursor2.
                        getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
            }
        } catch (Exception e){
            Log.v("","");
        }
        PicOfMusic=music_image;
        // Recorded before playback starts, so next, previous and the completion logic step from
        // this track even if the player fails to start.
        CurrentmusicPosition=position;
        try {
            PublicVariables.mediaPlayer =
                    MediaPlayer.create(getContext(),
                            Uri.parse(musicItem.getmusic().getAbsolutePath()));
            PublicVariables.mediaPlayer.start();
        } catch ( Exception e ){
            Log.v("","");
        }
        /*  Show the musics Name here */
        textview.setText(musicItem.getNameofMusic());
        NameOfSong=musicItem.getNameofMusic();
        /*  Show the musics Name here */
        /* Showing the Music Image in the Main Activity*/
        if(PicOfMusic!=null){
            File file=new File(PicOfMusic);
            Picasso.with(getContext()).load(file).into(imageview);
            Picasso.with(getContext()).load(file).into(music_panel_main_image);
        } else {
            imageview.setImageBitmap(DefaultImage);
            music_panel_main_image.setImageBitmap(DefaultImage);
        }
        /*  for delete operation*/
        PublicVariables.fdelete = musicItem.getmusic();
        /* Sending to AllMusic*/
        AllMusicFragment.NameOfSong=musicItem.getNameofMusic();
        AllMusicFragment.PicOfMusic=PicOfMusic;
        play_pause_button.setImageResource(R.drawable.pause2);
        main_play_pause.setImageResource(R.drawable.pause);
        PublicVariables.play_pause_state = 1;
        try {
            //get the current timeStamp
            finalTime = PublicVariables.mediaPlayer.getDuration();
            startTime = PublicVariables.mediaPlayer.getCurrentPosition();
        } catch ( Exception e){
            Log.v("","");
        }
        //Set the Maximum progress
        //the maximum will be finaltime of the song
        seekbar.setMax((int) finalTime);
        /*   Set Text*/
        ending_starting_set_text();
        //Update the progress bar
        seekbar.setProgress((int) startTime);
        //Handler
        myHandler.postDelayed(UpdateSongTime, 100);
    }
    /** Play function            */

    /** Seekbar Function        */
    private Runnable UpdateSongTime = new Runnable() {
        // Sets the seek listener again on each tick; releasing the thumb seeks the shared player,
        // and a seek with no player throws and is logged.
        public void run() {
            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try{
                        PublicVariables.mediaPlayer.seekTo(seekBar.getProgress());
                    } catch (Exception e){
                        Log.v("","");
                    }
                }
            });
            // With no player, startTime keeps its last value, so the label and bar stay where they
            // were.
            if (PublicVariables.mediaPlayer != null){
                startTime = PublicVariables.mediaPlayer.getCurrentPosition();
            }
            // For example 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as "2 : 5"
            // with no zero padding.
            startin_time.setText(String.format("%d : %d",
                    TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                    TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))
            ));
            seekbar.setProgress((int) startTime);
            if(PublicVariables.mediaPlayer!=null){
                // A position at or past the duration counts as finished; the check repeats every
                // 100 ms while the loop runs.
                if (PublicVariables.mediaPlayer.getCurrentPosition() < PublicVariables.mediaPlayer.getDuration()) {
                    Log.v("ForEmptyif", "Emptyif");
                } else {
                    // song finished: play the next one or repeat, depending on the replay mode
                    try {
                        // In "next" mode the last track wraps to index 0, unlike the next button,
                        // which stops at the end: with 15 items, finishing index 14 plays index 0.
                        // Any other mode plays the same position again.
                        if (readFromFile(getContext()).equals("next")) {
                            if (CurrentmusicPosition < musicListItems.size() - 1) {
                                CurrentmusicPosition = CurrentmusicPosition + 1;
                                playSelectedTrack(CurrentmusicPosition);
                            } else {
                                playSelectedTrack(0);
                            }
                        } else {

                            playSelectedTrack(CurrentmusicPosition);
                        }
                    } catch (Exception e) {
                        Log.v("ForEmptyCatch", "EmptyCatch");
                    }
                }
            }
            // Reschedules itself in every case, after removing the copies that other calls
            // posted, so one loop runs until onDestroyView removes it.
            myHandler.removeCallbacks(this);
            myHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void onDestroyView() {
        // Stops the polling loop and the call listener while the views go away, so neither keeps
        // changing this fragment's views or the player afterwards.
        myHandler.removeCallbacks(UpdateSongTime);
        TelephonyManager mgr = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null && phoneStateListener != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroyView();
    }

    /**        Seekbar Function        */

    /**         Starting and Ending Time*/
    public void ending_starting_set_text() {
        // Formats finalTime and startTime as minutes and remaining seconds; callers set both from
        // the current player just before calling.
        ending_time.setText(String.format("%d : %d",
                TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
                TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))
        ));
        startin_time.setText(String.format("%d : %d",
                TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))
        ));
    }
    /**           Starting and Ending Time*/
}
