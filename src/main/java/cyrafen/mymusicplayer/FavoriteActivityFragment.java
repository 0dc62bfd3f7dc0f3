/*
 * Lists the tracks whose MediaStore BOOKMARK column holds "bookmark" and drives their playback
 * through the shared player in PublicVariables, using controls that live in the host activity's
 * layout. onCreateView wires every control, starts LoadFavoritesTask to fill the list in the
 * background, and, when a player already exists, restores the panel and starts the UpdateSongTime
 * loop. Tapping a row, the next and previous buttons, and the end of a track each release the old
 * player, create a new one, refresh title, art, icons and seekbar, and post UpdateSongTime. The
 * current title, art path and index are kept in static fields and copied into AllMusicFragment so
 * that fragment sees the same song. A private file, replay.txt, holds "replay" or "next" and
 * decides what happens when a track ends.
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

import static cyrafen.mymusicplayer.PublicVariables.fdelete;
import static cyrafen.mymusicplayer.PublicVariables.mediaPlayer;

/**
 * Shared state in PublicVariables drives every control here: a null mediaPlayer means nothing is
 * loaded, play_pause_state 1 means playing and 0 means paused, and fdelete is the file the delete
 * button removes.
 */
public class FavoriteActivityFragment extends Fragment {
    TextView startin_time, ending_time, textview;
    ImageView imageview, play_pause_button, music_panel_main_image, main_play_pause, next_song_button;
    ImageView previous_song_button, replay, delete, favorite;
    Handler myHandler;
    /**
     * Both values are milliseconds read from the player and cast to int for the seekbar. The bar's
     * units are therefore milliseconds, and a drag's progress can be passed straight to seekTo.
     */
    double finalTime;
    double startTime;
    SeekBar seekbar;
    RelativeLayout loading_message2;
    PhoneStateListener phoneStateListener;
    ImageView back_arrow;
    ListView listView;
    /**
     * fav, name_of_song, album_of_song and path_of_song are scratch values that LoadFavoritesTask
     * overwrites for each row it reads. After the load they hold the last row's values.
     */
    String fav;
    /**
     * The same list object is handed to MusicListAdapter2, so rows added by LoadFavoritesTask
     * appear once onPostExecute attaches the adapter. CurrentmusicPosition indexes into this list.
     */
    ArrayList<MusicListItems2> musicListItems;
    String path_of_song, name_of_song, album_of_song;
    MusicListAdapter2 musicListAdapter2;
    /**
     * These are static, so they outlive this view and are shared by every instance. PicOfMusic is
     * an album-art file path or null, and null selects the bundled default image.
     */
    public static String NameOfSong = null;
    public static String PicOfMusic = null;
    /**
     * Starts at 0. It is set by playSelectedTrack and stepped by the next and previous buttons and
     * by the end-of-track logic in UpdateSongTime.
     */
    public static int CurrentmusicPosition;

    public FavoriteActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_view, container, false);
        // These controls are looked up on the host activity, not on rootView, so its layout must
        // already contain these ids when onCreateView runs. Only the ListView comes from the
        // inflated list_view layout.
        loading_message2 = (RelativeLayout) getActivity().findViewById(R.id.loading_message2);
        back_arrow = (ImageView) getActivity().findViewById(R.id.backImage);
        next_song_button = (ImageView) getActivity().findViewById(R.id.next_button_activity2);
        previous_song_button = (ImageView) getActivity().findViewById(R.id.backward_button_activity2);
        favorite = (ImageView) getActivity().findViewById(R.id.favorite2);
        seekbar = (SeekBar) getActivity().findViewById(R.id.seekbar_activity2);
        startin_time = (TextView) getActivity().findViewById(R.id.starting_time_activity2);
        ending_time = (TextView) getActivity().findViewById(R.id.ending_time_activity2);
        textview = (TextView) getActivity().findViewById(R.id.current_music_panel_text_activity2);
        imageview = (ImageView) getActivity().findViewById(R.id.current_music_panel_image_activity2);
        play_pause_button = (ImageView) getActivity().findViewById(R.id.play_pause_activity2);
        music_panel_main_image = (ImageView) getActivity().findViewById(R.id.music_panel_main_image_activity2);
        main_play_pause = (ImageView) getActivity().findViewById(R.id.main_play_pause_activity2);
        name_of_song = null;
        album_of_song = null;
        path_of_song = null;
        fav = null;
        listView = (ListView) rootView.findViewById(R.id.musicListViewContainer);
        replay = (ImageView) getActivity().findViewById(R.id.replay2);
        myHandler = new Handler();
        musicListItems = new ArrayList<>();
        musicListAdapter2 = new MusicListAdapter2(getActivity(), musicListItems);
        // Hidden here and shown again by LoadFavoritesTask.onPreExecute while the favorites query
        // runs.
        loading_message2.setVisibility(View.GONE);
        try {
            // Ringing and off-hook both pause the player without touching play_pause_state. When
            // the call ends (idle), the saved state decides: 1 resumes playback and 0 stays
            // paused.
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                            play_pause_button.setImageResource(R.drawable.play2);
                            main_play_pause.setImageResource(R.drawable.play);
                        } else
                            Log.v("", "");
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        if (mediaPlayer != null) {
                            if (PublicVariables.play_pause_state == 0) {
                                mediaPlayer.pause();
                                play_pause_button.setImageResource(R.drawable.play2);
                                main_play_pause.setImageResource(R.drawable.play);
                            } else if (PublicVariables.play_pause_state == 1) {
                                mediaPlayer.start();
                                play_pause_button.setImageResource(R.drawable.pause2);
                                main_play_pause.setImageResource(R.drawable.pause);
                            }
                        } else
                            Log.v("", "");
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                            play_pause_button.setImageResource(R.drawable.play2);
                            main_play_pause.setImageResource(R.drawable.play);
                        } else
                            Log.v("", "");
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };
            // Any exception from creating or registering the listener is logged and swallowed, so
            // the screen still opens without call handling.
            TelephonyManager mgr = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (mgr != null) {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            Log.v("", "");
        }
        // A null player means no track is loaded and the panel keeps its layout defaults.
        // Otherwise the panel is synced to the track the shared player holds.
        if (mediaPlayer == null) {
            Log.v("ForEmptyif", "Emptyif");
        } else {
            // This fallback art is the bundled music drawable scaled to 210 by 210 pixels. It is
            // used whenever no album-art path is known.
            Bitmap myImage = BitmapFactory.decodeResource(getResources(), R.drawable.music);
            Bitmap DefaultImage = Bitmap.createScaledBitmap(myImage, 210, 210, true);
            // Re-applies the saved state: a player marked paused is paused, and one marked playing
            // is started. Both icons are set to match.
            if (PublicVariables.play_pause_state == 0) {
                mediaPlayer.pause();
                play_pause_button.setImageResource(R.drawable.play2);
                main_play_pause.setImageResource(R.drawable.play);
            } else if (PublicVariables.play_pause_state == 1) {
                mediaPlayer.start();
                play_pause_button.setImageResource(R.drawable.pause2);
                main_play_pause.setImageResource(R.drawable.pause);
            }
            // Title and art come from AllMusicFragment, which every track change in this class
            // also updates, so they describe the track the shared player holds.
            textview.setText(AllMusicFragment.NameOfSong);
            NameOfSong = AllMusicFragment.NameOfSong;
            if (AllMusicFragment.PicOfMusic != null) {
                File file = new File(AllMusicFragment.PicOfMusic);
                Picasso.with(getContext()).load(file).into(imageview);
                Picasso.with(getContext()).load(file).into(music_panel_main_image);
            } else {
                imageview.setImageBitmap(DefaultImage);
                music_panel_main_image.setImageBitmap(DefaultImage);
            }
            // getDuration or getCurrentPosition can throw depending on the player's state. On
            // failure the previous values stay, which are 0 for a new fragment.
            try {
                finalTime = mediaPlayer.getDuration();
                startTime = mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                Log.v("", "");
            }
            seekbar.setMax((int) finalTime);
            ending_starting_set_text();
            seekbar.setProgress((int) startTime);
            myHandler.postDelayed(UpdateSongTime, 100);
        }
        try {
            // The MediaStore query runs off the main thread. The list shows nothing until
            // onPostExecute attaches the adapter.
            new LoadFavoritesTask().execute();
        } catch (Exception e) {
            Log.v("", "");
        }
        // A missing or empty replay.txt reads as "" and is then created with "replay", so repeat
        // is the default mode. Any content other than "" or "replay", such as "next", shows the
        // next-track icon.
        if (readFromFile(getContext()).equals("")) {
            writeToFile("replay", getContext());
            Log.v("checkingReplayState", "1 " + readFromFile(getContext()));
            replay.setImageResource(R.drawable.replay);
        } else if(readFromFile(getContext()).equals("replay")) {
            replay.setImageResource(R.drawable.replay);
        }else{
            replay.setImageResource(R.drawable.next_button);
        }
        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Anything other than "next", including "replay" or an unreadable file, switches the mode
        // to "next". Only "next" switches it back to "replay".
        replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Row positions equal musicListItems indexes because the adapter was built on that list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playSelectedTrack(position);
            }
        });
        delete = (ImageView) getActivity().findViewById(R.id.delete2);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion is offered only while a player exists. fdelete names the file last set
                // by playSelectedTrack or by the next and previous buttons.
                if (mediaPlayer != null) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("Delete Music")
                            .setMessage("Are you sure you want to delete this Music?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // The MediaStore row matching the file's DATA path is
                                        // removed first, then the file itself. The library
                                        // therefore stops listing the track even if the file
                                        // delete fails.
                                        if (fdelete.exists()) {
                                            ContentResolver cr = getActivity().getContentResolver();
                                            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                            String where = MediaStore.Audio.Media.DATA + "=?";
                                            String[] args = new String[]{fdelete.getAbsolutePath()};
                                            cr.delete(uri, where, args);
                                            if (fdelete.delete())
                                                System.out.println("file Deleted");
                                            else
                                                System.out.println("file not Deleted");
                                        }
                                        mediaPlayer.release();
                                        // Released and set to null before the relaunch.
                                        mediaPlayer = null;
                                        // Restarts the app from its own launch intent with
                                        // FLAG_ACTIVITY_CLEAR_TOP and finishes this activity, so
                                        // the app reopens at its launch screen with no player
                                        // loaded.
                                        Intent i = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        getActivity().finish();
                                        getActivity().startActivity(i);
                                    } catch (Exception e) {
                                        Log.v("", "");
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });
        // Follows the same steps as playSelectedTrack, but steps the index itself, refreshes the
        // favorite icon, and sets fdelete from a MediaStore title lookup rather than from the list
        // item.
        next_song_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap myImage = BitmapFactory.decodeResource(getResources(), R.drawable.music);
                Bitmap DefaultImage = Bitmap.createScaledBitmap(myImage, 210, 210, true);
                // An empty list has no track to step to, so the player is left as it is.
                if (musicListItems.isEmpty()) {
                    return;
                }
                // The old player is released before the index moves. If creating the new one
                // fails, mediaPlayer stays null while the panel still shows the new title.
                releaseMediaPlayer();
                // Stops at the last item instead of wrapping, unlike the auto-advance in
                // UpdateSongTime, which wraps to 0.
                if (CurrentmusicPosition < musicListItems.size() - 1) {
                    // With 3 favorites, index 0 goes to 1 and index 1 goes to 2. Index 2, or a
                    // carried-over index such as 5, lands on 2.
                    CurrentmusicPosition++;
                } else {
                    CurrentmusicPosition = musicListItems.size() - 1;
                }
                MusicListItems2 musicItem = musicListItems.get(CurrentmusicPosition);
                NameOfSong = musicItem.getNameofMusic();
                String music_image = null;
                try {
                    // Looks up the album row by the item's album id. ALBUM_ART is a file path or
                    // null; null or any failure leaves music_image null, so the default bitmap is
                    // used. managedQuery leaves the cursor's lifecycle to the activity, so it is
                    // not closed here.
                    final String[] projection = new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART};
                    final Cursor cursor = getActivity().managedQuery(
                            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                            projection,
                            MediaStore.Audio.Albums._ID + "=?",
                            new String[]{String.valueOf(musicItem.getAlbumId())},
                            null);
                    if (cursor != null && cursor.moveToFirst()) {
                        music_image = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                    }
                } catch (Exception e) {
                    Log.v("", "");
                }
                PicOfMusic = music_image;
                // Copied into AllMusicFragment so that fragment shows the same track.
                AllMusicFragment.NameOfSong = NameOfSong;
                AllMusicFragment.PicOfMusic = PicOfMusic;
                try {
                    // MediaPlayer.create returns null when it cannot prepare the file. start then
                    // throws and the catch logs it; getDuration fails too, so finalTime and
                    // startTime keep their previous values.
                    mediaPlayer = MediaPlayer.create(getContext(), Uri.parse(musicItem.getmusic().getAbsolutePath()));
                    mediaPlayer.start();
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
                // Playback starts at once, so the state is forced to playing whatever it was
                // before.
                PublicVariables.play_pause_state = 1;
                try {
                    finalTime = mediaPlayer.getDuration();
                    startTime = mediaPlayer.getCurrentPosition();
                } catch (Exception e) {
                    Log.v("", "");
                }
                seekbar.setMax((int) finalTime);
                ending_starting_set_text();
                seekbar.setProgress((int) startTime);
                myHandler.postDelayed(UpdateSongTime, 100);
                ContentResolver cr = getActivity().getContentResolver();
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String sortOrder = MediaStore.Audio.AudioColumns.TITLE + " ASC";
                try {
                    // The title is passed as an argument, so quotes in it match too; only the first
                    // row in title order is used.
                    Cursor cursor = cr.query(uri, null, MediaStore.Audio.AudioColumns.TITLE + " = ?", new String[]{NameOfSong}, sortOrder);
                    // The first matching row's DATA path becomes fdelete. Its BOOKMARK picks the
                    // heart icon: null means not a favorite, and any value means favorite.
                    if (cursor != null && cursor.moveToFirst()) {
                        fdelete = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                    }
                    if (cursor != null && cursor.moveToFirst()) {
                        String bookMarkColumn = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.BOOKMARK));
                        if (bookMarkColumn == null) {
                            favorite.setImageResource(R.drawable.favorite);
                        } else
                            favorite.setImageResource(R.drawable.favorite2);
                        cursor.close();
                    } else if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    Log.v("", "");
                }
            }
        });
        // Takes the same steps as the next button; only the index moves back.
        previous_song_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap myImage = BitmapFactory.decodeResource(getResources(), R.drawable.music);
                Bitmap DefaultImage = Bitmap.createScaledBitmap(myImage, 210, 210, true);
                if (musicListItems.isEmpty()) {
                    return;
                }
                releaseMediaPlayer();
                // Stops at index 0 and does not wrap to the end. The position may come from a
                // longer list shown before, so it steps into this one.
                if (CurrentmusicPosition != 0) {
                    // With 3 favorites, index 2 goes to 1 and index 1 goes to 0. A carried-over
                    // index of 7 becomes min(7, 3) - 1 = 2, the last item.
                    CurrentmusicPosition = Math.min(CurrentmusicPosition, musicListItems.size()) - 1;
                } else {
                    CurrentmusicPosition = 0;
                }
                MusicListItems2 musicItem = musicListItems.get(CurrentmusicPosition);
                NameOfSong = musicItem.getNameofMusic();
                String music_image = null;
                try {
                    final String[] projection = new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART};
                    final Cursor cursor = getActivity().managedQuery(
                            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                            projection,
                            MediaStore.Audio.Albums._ID + "=?",
                            new String[]{String.valueOf(musicItem.getAlbumId())},
                            null);
                    if (cursor != null && cursor.moveToFirst()) {
                        music_image = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                    }
                } catch (Exception e) {
                    Log.v("", "");
                }
                PicOfMusic = music_image;
                AllMusicFragment.NameOfSong = NameOfSong;
                AllMusicFragment.PicOfMusic = PicOfMusic;
                try {
                    mediaPlayer = MediaPlayer.create(getContext(), Uri.parse(musicItem.getmusic().getAbsolutePath()));
                    mediaPlayer.start();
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
                PublicVariables.play_pause_state = 1;
                try {
                    finalTime = mediaPlayer.getDuration();
                    startTime = mediaPlayer.getCurrentPosition();
                } catch (Exception e) {
                    Log.v("", "");
                }
                seekbar.setMax((int) finalTime);
                ending_starting_set_text();
                seekbar.setProgress((int) startTime);
                myHandler.postDelayed(UpdateSongTime, 100);
                ContentResolver cr = getActivity().getContentResolver();
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String sortOrder = MediaStore.Audio.AudioColumns.TITLE + " ASC";
                try {
                    Cursor cursor = cr.query(uri, null, MediaStore.Audio.AudioColumns.TITLE + " = ?", new String[]{NameOfSong}, sortOrder);
                    if (cursor != null && cursor.moveToFirst()) {
                        fdelete = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                    }
                    if (cursor != null && cursor.moveToFirst()) {
                        String bookMarkColumn = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.BOOKMARK));
                        if (bookMarkColumn == null) {
                            favorite.setImageResource(R.drawable.favorite);
                        } else
                            favorite.setImageResource(R.drawable.favorite2);
                        cursor.close();
                    } else if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    Log.v("", "");
                }
            }
        });
        // Both play/pause buttons flip play_pause_state between 1 and 0 and switch both icons, so
        // the small and large panels always agree. Nothing happens while no player exists.
        play_pause_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    if (PublicVariables.play_pause_state == 1) {
                        mediaPlayer.pause();
                        play_pause_button.setImageResource(R.drawable.play2);
                        main_play_pause.setImageResource(R.drawable.play);
                        PublicVariables.play_pause_state = 0;
                    } else if (PublicVariables.play_pause_state == 0) {
                        mediaPlayer.start();
                        play_pause_button.setImageResource(R.drawable.pause2);
                        main_play_pause.setImageResource(R.drawable.pause);
                        PublicVariables.play_pause_state = 1;
                    }
                }
            }
        });
        // Same toggle as play_pause_button, bound to the large panel's button.
        main_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    if (PublicVariables.play_pause_state == 1) {
                        mediaPlayer.pause();
                        play_pause_button.setImageResource(R.drawable.play2);
                        main_play_pause.setImageResource(R.drawable.play);
                        PublicVariables.play_pause_state = 0;
                    } else if (PublicVariables.play_pause_state == 0) {
                        mediaPlayer.start();
                        play_pause_button.setImageResource(R.drawable.pause2);
                        main_play_pause.setImageResource(R.drawable.pause);
                        PublicVariables.play_pause_state = 1;
                    }
                }
            }
        });
        // Toggles favorite status by writing "bookmark" into BOOKMARK or clearing it to null. The
        // first matching row decides the direction, but the update applies to every row with this
        // title.
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    ContentValues updateValues = new ContentValues();
                    // The title is passed as an argument, quotes and all, to the query and the update.
                    String where = MediaStore.Audio.AudioColumns.TITLE + " = ?";
                    String[] whereArgs = new String[]{"" + NameOfSong};
                    ContentResolver cr = getActivity().getContentResolver();
                    Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    String sortOrder = MediaStore.Audio.AudioColumns.TITLE + " ASC";
                    try {
                        Cursor cursor = cr.query(uri, null, where, whereArgs, sortOrder);
                        if (cursor != null && cursor.moveToFirst()) {
                            String bookMarkColumn = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.BOOKMARK));
                            if (bookMarkColumn == null) {
                                updateValues.put(MediaStore.Audio.AudioColumns.BOOKMARK, "bookmark");
                                // The list on screen is not reloaded, so a track changed here
                                // keeps its place in the list until LoadFavoritesTask runs again
                                // with a new view.
                                getActivity().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, updateValues, where, whereArgs);
                                favorite.setImageResource(R.drawable.favorite2);
                                Toast.makeText(getContext(), "Added to Favorites", Toast.LENGTH_SHORT).show();
                            } else {
                                updateValues.putNull(MediaStore.Audio.AudioColumns.BOOKMARK);
                                getActivity().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, updateValues, where, whereArgs);
                                favorite.setImageResource(R.drawable.favorite);
                                Toast.makeText(getContext(), "Removed from Favorites", Toast.LENGTH_SHORT).show();
                            }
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
        return rootView;
    }

    /**
     * Runs every 100 ms while posted: it refreshes the elapsed-time label and seekbar, and
     * advances the track when the player reaches its duration. It posts itself again at the end,
     * after removing the copies that other calls posted, so one chain is left until onDestroyView
     * removes it.
     */
    private Runnable UpdateSongTime = new Runnable() {
        @Override
        public void run() {
            // The seek listener is replaced on every tick. Only onStopTrackingTouch acts, so the
            // player seeks once per drag, when the finger lifts; with no player the seekTo throws
            // and is caught.
            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try {
                        mediaPlayer.seekTo(seekBar.getProgress());
                    } catch (Exception e) {
                        Log.v("", "");
                    }
                }
            });
            // While no player exists, startTime keeps its last value, so the label and bar stay
            // where they were.
            if(mediaPlayer != null){
                startTime = mediaPlayer.getCurrentPosition();
            }
            // Shows minutes, then the seconds left over, without zero padding. For example, 125000
            // ms gives 2 minutes and 125 - 120 = 5 seconds, shown as "2 : 5".
            startin_time.setText(String.format("%d : %d",
                    TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                    TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime)))
            );
            seekbar.setProgress((int) startTime);
            if (mediaPlayer != null) {
                // A position at or past the duration counts as finished. In "next" mode the index
                // moves on and wraps, so with 3 favorites index 1 plays 2 and index 2 plays 0. Any
                // other mode replays the same index.
                if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration()) {
                    Log.v("ForEmptyif", "Emptyif");
                } else {
                    try {
                        if (readFromFile(getContext()).equals("next")) {
                            if (CurrentmusicPosition < musicListItems.size() - 1) {
                                playSelectedTrack(++CurrentmusicPosition);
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
            myHandler.removeCallbacks(this);
            myHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void onDestroyView() {
        // The refresh loop is stopped and the call listener unregistered before the views are torn
        // down. Without this, both would keep acting on this fragment's views and the shared
        // player.
        myHandler.removeCallbacks(UpdateSongTime);
        TelephonyManager mgr = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null && phoneStateListener != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroyView();
    }

    /**
     * Fills musicListItems on a background thread and attaches the adapter on the main thread.
     * onPreExecute and onPostExecute show and hide the loading panel around the query.
     */
    public class LoadFavoritesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            loading_message2.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... url) {
            ContentResolver cr = getActivity().getContentResolver();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            try {
                String sortOrder = MediaStore.Audio.AudioColumns.TITLE + " ASC";
                // Only rows whose BOOKMARK is exactly 'bookmark' count as favorites, which matches
                // the value the favorite button writes. Rows come sorted by title.
                Cursor cursor = cr.query(uri, null, MediaStore.Audio.AudioColumns.BOOKMARK + "= 'bookmark'", null, sortOrder);
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        // Rows without a title are skipped. A row that fails while its columns are
                        // read or its item is built is logged and skipped, so one bad row does not
                        // stop the load.
                        if ((cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE))) != null) {
                            try {
                                fav = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.BOOKMARK));
                                name_of_song = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                                album_of_song = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                                path_of_song = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                                String album_id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                                File file = new File(path_of_song);
                                // Items are added here, before the adapter is attached in
                                // onPostExecute, so the ListView only ever receives the finished
                                // list.
                                musicListItems.add(new MusicListItems2(name_of_song, album_of_song, album_id, file));
                            } catch (Exception e) {
                                Log.v("ForEmptyCatch", "EmptyCatch");
                            }
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                } else if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Log.v("", "");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Attaching the adapter now shows all rows at once. An empty result gives an empty
            // list, and the next and previous buttons then return without changing anything.
            listView.setAdapter(musicListAdapter2);
            loading_message2.setVisibility(View.GONE);
            super.onPostExecute(result);
        }
    }

    /**
     * Returns the whole content of replay.txt from app-private storage with line breaks dropped,
     * or "" when the file is missing or unreadable. Callers compare the result with "replay" and
     * "next".
     */
    private String readFromFile(Context context) {
        String ret = "";
        try {
            InputStream inputStream = context.openFileInput("replay.txt");
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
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


    /**
     * MODE_PRIVATE replaces the file's content, so after a successful write the file holds only
     * this value. A failed write is only logged and the previous mode stays.
     */
    private void writeToFile(String data, Context context) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("replay.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }
    /**
     * The shared reference is set to null after release, so later null checks treat the player as
     * gone instead of calling a released one.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Loads and starts the track at position. It releases the old player, creates a new one, and
     * updates title, art, fdelete, AllMusicFragment's copies, icons and seekbar, then posts
     * UpdateSongTime. Row taps and UpdateSongTime use it; unlike the next and previous buttons, it
     * leaves the favorite icon unchanged.
     */
    public void playSelectedTrack(int position) {
        Bitmap myImage = BitmapFactory.decodeResource(getResources(), R.drawable.music);
        Bitmap DefaultImage = Bitmap.createScaledBitmap(myImage, 210, 210, true);
        releaseMediaPlayer();
        // position must be a valid index. The lookup comes after the release, so an exception here
        // leaves mediaPlayer null.
        MusicListItems2 musicItem = musicListItems.get(position);
        CurrentmusicPosition = position;
        try {
            mediaPlayer = MediaPlayer.create(getContext(), Uri.parse(musicItem.getmusic().getAbsolutePath()));
            mediaPlayer.start();
        } catch (Exception e) {
            Log.v("", "");
        }
        textview.setText(musicItem.getNameofMusic());
        NameOfSong = musicItem.getNameofMusic();
        String music_image = null;
        try {
            final String[] projection = new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART};
            final Cursor cursor = getActivity().managedQuery(
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    projection,
                    MediaStore.Audio.Albums._ID + "=?",
                    new String[]{String.valueOf(musicItem.getAlbumId())},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                music_image = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
            }
        } catch (Exception e) {
            Log.v("", "");
        }
        PicOfMusic = music_image;
        if (PicOfMusic != null) {
            File file = new File(PicOfMusic);
            Picasso.with(getContext()).load(file).into(imageview);
            Picasso.with(getContext()).load(file).into(music_panel_main_image);
        } else {
            imageview.setImageBitmap(DefaultImage);
            music_panel_main_image.setImageBitmap(DefaultImage);
        }
        // fdelete is taken straight from the item's file, so the delete button targets exactly
        // this track.
        fdelete = musicItem.getmusic();
        AllMusicFragment.NameOfSong = musicItem.getNameofMusic();
        AllMusicFragment.PicOfMusic = PicOfMusic;
        play_pause_button.setImageResource(R.drawable.pause2);
        main_play_pause.setImageResource(R.drawable.pause);
        PublicVariables.play_pause_state = 1;
        try {
            finalTime = mediaPlayer.getDuration();
            startTime = mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            Log.v("", "");
        }
        seekbar.setMax((int) finalTime);
        ending_starting_set_text();
        seekbar.setProgress((int) startTime);
        myHandler.postDelayed(UpdateSongTime, 100);
    }

    /**
     * Formats finalTime and startTime as minutes and leftover seconds; a 187000 ms track shows "3
     * : 7". Callers set both fields before calling this.
     */
    public void ending_starting_set_text() {
        ending_time.setText(String.format("%d : %d",
                TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
                TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime)))
        );
        startin_time.setText(String.format("%d : %d",
                TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime)))
        );
    }
}
