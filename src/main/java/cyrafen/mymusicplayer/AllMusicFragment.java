/*
 * Lists every music track in the device MediaStore and drives playback through the shared
 * PublicVariables.mediaPlayer, using controls that sit in the hosting activity's layout rather
 * than in this fragment's view. onCreateView fills the list when a stored flag asks for it,
 * restores the player panel from static song name, art and play state, and wires the replay-mode,
 * delete, next, previous and favorite buttons. playSelectedTrack and
 * next_previous_songs_buttonFuntion both look the chosen title up in MediaStore, create and start
 * a new player, refresh the panel and post UpdateSongTime. That runnable polls every 100 ms to
 * move the seek bar and, when the position reaches the duration, replays the track or moves on
 * according to the mode kept in the private file replay.txt. State is shared through statics:
 * musicListItems, CurrentmusicPosition, NameOfSong, PicOfMusic and the fields of PublicVariables.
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
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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

public class AllMusicFragment extends Fragment {
    /**
     * Created in onCreateView on the thread that builds the view, so UpdateSongTime runs there and
     * may update the widgets directly.
     */
    Handler myHandler;
    SeekBar seekbar;
    TextView startin_time, ending_time;
    public static ListView listView;


    /**
     * Static, so the tracks outlive the fragment's view; nothing in this class clears it, so each
     * run of the MediaStore query appends to what is already there.
     */
    public static ArrayList<MusicListItems3> musicListItems = new ArrayList<MusicListItems3>();
    MusicListAdapter3 musicListAdapter;
    /**
     * Track length and playback position in milliseconds as read from the player, cast to int for
     * the seek bar and to long for the time labels.
     */
    double startTime, finalTime;
    /**
     * Apart from the list view, these widgets are found in the activity's layout, not in rootView,
     * so the fragment needs an activity whose content view holds these ids.
     */
    ImageView play_pause_button, next_song_button, previous_song_button, current_music_panel_image, main_play_pause, music_panel_main_image;
    TextView current_music_panel_text;
    ImageView favorite,replay,delete;
    /**
     * Index into musicListItems of the loaded track; next, previous and the auto-advance in
     * UpdateSongTime all move it.
     */
    public static int CurrentmusicPosition;
    /**
     * Holds the load flag read and written around the MediaStore query; it is separate from the
     * replay.txt helpers further down.
     */
    ReadWriteFile readWriteFile;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.list_view_all_music_fragment, container, false);

        // Fallback art, scaled to 210 by 210 pixels, shown when the track has no album art path.
        Bitmap myImage = BitmapFactory.decodeResource(getResources(), R.drawable.music);
        Bitmap DefaultImage = Bitmap.createScaledBitmap(myImage, 210, 210, true);

        myHandler = new Handler();
        readWriteFile = new ReadWriteFile();
        // getActivity().findViewById returns null for an id the activity's layout lacks, and the
        // later setImageResource or setText calls would then throw.
        next_song_button = (ImageView) getActivity().findViewById(R.id.next_button);
        previous_song_button = (ImageView) getActivity().findViewById(R.id.backward_button);
        favorite = (ImageView) getActivity().findViewById(R.id.favorite);
        seekbar = (SeekBar) getActivity().findViewById(R.id.seekbar);
        startin_time = (TextView) getActivity().findViewById(R.id.starting_time);
        ending_time = (TextView) getActivity().findViewById(R.id.ending_time);
        current_music_panel_image = (ImageView) getActivity().findViewById(R.id.current_music_panel_image);
        current_music_panel_text = (TextView) getActivity().findViewById(R.id.current_music_panel_text);
        play_pause_button = (ImageView) getActivity().findViewById(R.id.play_pause);
        music_panel_main_image = (ImageView) getActivity().findViewById(R.id.music_panel_main_image);
        main_play_pause = (ImageView) getActivity().findViewById(R.id.main_play_pause);
        replay = (ImageView) getActivity().findViewById(R.id.replay);
        delete = (ImageView) getActivity().findViewById(R.id.delete);
        listView = (ListView) rootView.findViewById(R.id.musicListViewContainer);

        // The adapter wraps the static list itself, so items added below appear in the list view.
        musicListAdapter = new MusicListAdapter3(getActivity(), musicListItems);
        listView.setAdapter(musicListAdapter);


        // The query runs only when the flag reads readData; afterwards the flag is rewritten as
        // NoreadData, so a later view that reads that value does not append the tracks a second
        // time.
        String stringFromFile = readWriteFile.readFromFile(getContext());
        if (stringFromFile != null) {
            if (stringFromFile.equals("readData")) {
                try {
                    ContentResolver cr = getActivity().getContentResolver();
                    Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    // Keeps only rows MediaStore marks as music, sorted by title so list order
                    // follows title order.
                    String selection = MediaStore.Audio.Media.IS_MUSIC + "!= 0";
                    String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
                    Cursor cur = cr.query(uri, null, selection, null, sortOrder);

                    if (cur != null) {
                        int count = cur.getCount();

                        if (count > 0) {
                            while (cur.moveToNext()) {

                                String name = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.TITLE));
                                String artist = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST));

                                // Each row keeps only title and artist; the file path, album and
                                // bookmark are looked up again by title when a track is played.
                                musicListItems.add(new MusicListItems3(name, artist));
                            }
                        }
                        cur.close();
                    }
                }
                catch (Exception e)
                {
                    // Any failure in the query is only logged; the list keeps whatever rows were
                    // added before it.
                    Log.v("arebhag","nahi huabc");
                }
                // Written even when the query threw, since it sits after the try block.
                readWriteFile.writeToFile("NoreadData", getContext());
            }
        }


        // replay.txt holds the repeat mode; an empty read, which readFromFile also returns when
        // the file is missing, is replaced with the default replay, replay shows the replay icon
        // and any other value shows the next icon.
        if(readFromFile(getContext()).equals("")) {
            writeToFile("replay", getContext());
            Log.v("checkingReplayState", "1 " + readFromFile(getContext()));
            replay.setImageResource(R.drawable.replay);
        }
        else if(readFromFile(getContext()).equals("replay")){
            replay.setImageResource(R.drawable.replay);
        }
        else
            replay.setImageResource(R.drawable.next_button);

        // A null player means nothing has been played yet; otherwise the view is being rebuilt and
        // the panel is restored from the shared player and the static name and art.
        if(PublicVariables.mediaPlayer == null)
            Log.v("ForEmptyIf","EmptyIf");
        else{
            // play_pause_state 0 means paused and 1 playing; pause or start is called again so the
            // player matches the stored state, and any other value leaves it untouched.
            if (PublicVariables.play_pause_state == 0) {
                PublicVariables.mediaPlayer.pause();
                play_pause_button.setImageResource(R.drawable.play2);
                main_play_pause.setImageResource(R.drawable.play);
            } else if (PublicVariables.play_pause_state == 1) {
                PublicVariables.mediaPlayer.start();
                play_pause_button.setImageResource(R.drawable.pause2);
                main_play_pause.setImageResource(R.drawable.pause);
            }
            current_music_panel_text.setText(NameOfSong);
            if (PicOfMusic != null) {
                File file = new File(PicOfMusic);
                Picasso.with(getContext()).load(file).into(current_music_panel_image);
                Picasso.with(getContext()).load(file).into(music_panel_main_image);
            } else {
                current_music_panel_image.setImageBitmap(DefaultImage);
                music_panel_main_image.setImageBitmap(DefaultImage);
            }

            // getDuration and getCurrentPosition can throw in some player states; the catch then
            // leaves finalTime and startTime at their earlier values.
            try {
                finalTime = PublicVariables.mediaPlayer.getDuration();
                startTime = PublicVariables.mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                Log.v("", "");
            }
            seekbar.setMax((int) finalTime);
            ending_starting_set_text();
            seekbar.setProgress((int) startTime);
            // Starts the 100 ms polling loop that keeps the seek bar and labels in step.
            myHandler.postDelayed(UpdateSongTime, 100);
        }
        replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the mode in replay.txt: next becomes replay, and any other value, empty
                // included, becomes next.
                if( readFromFile(getContext()).equals("next"))
                {
                    writeToFile("replay", getContext());
                    replay.setImageResource(R.drawable.replay);
                    Toast.makeText(getContext(), "Song will be Repeated", Toast.LENGTH_SHORT).show();
                }
                else{
                    writeToFile("next",getContext());
                    replay.setImageResource(R.drawable.next_button);
                    Toast.makeText(getContext(), "Next song will be Played", Toast.LENGTH_SHORT).show();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The row position doubles as the index into musicListItems because the adapter is
                // built on that same list.
                playSelectedTrack(position);

            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts while a player exists, since the file to remove is
                // PublicVariables.fdelete, which is set when a track starts.
                if (PublicVariables.mediaPlayer != null) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("Delete Music")
                            .setMessage("Are you sure you want to delete this Music?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {

                                        // The MediaStore row whose DATA column equals the file's
                                        // absolute path is deleted first, then the file on disk.
                                        if (PublicVariables.fdelete.exists()) {

                                            ContentResolver cr = getActivity().getContentResolver();
                                            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                            String where = MediaStore.Audio.Media.DATA + "=?";
                                            String[] args = {PublicVariables.fdelete.getAbsolutePath()};
                                            cr.delete(uri, where, args);

                                            if (PublicVariables.fdelete.delete()) {
                                                System.out.println("file Deleted");
                                            } else {
                                                System.out.println("file not Deleted");
                                            }
                                        }
                                        // After deleting, the player is released and nulled and
                                        // the app's own launch intent with CLEAR_TOP restarts the
                                        // activity so its views are built again; any exception in
                                        // this block is swallowed.
                                        PublicVariables.mediaPlayer.release();
                                        PublicVariables.mediaPlayer = null;
                                        Intent i = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        getActivity().finish();
                                        getActivity().startActivity(i);

                                    }catch(Exception e){}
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

        next_song_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty list has no track to step to, so the player is left as it is.
                if (musicListItems.isEmpty())
                    return;
                // The old player is released here because next_previous_songs_buttonFuntion
                // creates a new one without releasing the current one.
                releaseMediaPlayer();
                // Stops at the last index instead of wrapping; pressing next on the last item
                // replays it.
                if (CurrentmusicPosition < musicListItems.size() - 1) {
                    CurrentmusicPosition++;
                } else
                    CurrentmusicPosition = musicListItems.size() - 1;

                next_previous_songs_buttonFuntion();
            }
        });
        previous_song_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (musicListItems.isEmpty())
                    return;
                releaseMediaPlayer();
                // At index 0 the index stays 0, so previous restarts the first track.
                if (CurrentmusicPosition != 0)
                    CurrentmusicPosition--;
                else
                    CurrentmusicPosition = 0;
                next_previous_songs_buttonFuntion();
            }
        });
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a player because NameOfSong has to name a track that has been played.
                if (PublicVariables.mediaPlayer != null) {
                    ContentValues updateValues = new ContentValues();
                    // Matching is by title, so the update changes every row with that title, while
                    // the first matching row's BOOKMARK decides whether to add or remove.
                    String selection = MediaStore.Audio.Media.TITLE + " = ?";
                    String[] selectionArgs = new String[]{"" + NameOfSong};

                    ContentResolver cr = getActivity().getContentResolver();
                    Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
                    try {
                        Cursor cursor = cr.query(uri, null, selection, selectionArgs, sortOrder);

                        if (cursor != null && cursor.moveToFirst()) {
                            String bookMarkColumn = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.BOOKMARK));

                            // BOOKMARK serves as the favorite flag: null means not a favorite and
                            // any value, written here as the text bookmark, means favorite.
                            if (bookMarkColumn == null) {
                                updateValues.put(MediaStore.Audio.Media.BOOKMARK, "bookmark");
                                getActivity().getContentResolver().update(
                                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        updateValues,
                                        selection,
                                        selectionArgs);
                                favorite.setImageResource(R.drawable.favorite2);
                                Toast.makeText(getContext(), "Added to Favorites", Toast.LENGTH_SHORT).show();
                            } else {
                                updateValues.putNull(MediaStore.Audio.Media.BOOKMARK);
                                getActivity().getContentResolver().update(
                                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        updateValues,
                                        selection,
                                        selectionArgs);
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
     * Returns all of replay.txt with line breaks dropped, so a file holding next gives next; a
     * missing or unreadable file gives an empty string after logging.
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
     * MODE_PRIVATE replaces the file's contents instead of appending, so replay.txt always holds
     * just the latest mode; a write failure is only logged.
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
     * Leaves PublicVariables.mediaPlayer null, which the null checks across this class read as no
     * track loaded.
     */
    private void releaseMediaPlayer() {
        if (PublicVariables.mediaPlayer != null) {
            PublicVariables.mediaPlayer.release();
            PublicVariables.mediaPlayer = null;
        }
    }

    /**
     * Plays the list item at position: it sets the index and NameOfSong, finds the track by title
     * in MediaStore, sets the delete target and favorite icon, looks up album art, starts a new
     * player, and refreshes the panel and seek bar.
     */
    public void playSelectedTrack(int position) {
        Bitmap myImage = BitmapFactory.decodeResource(getResources(), R.drawable.music);
        Bitmap DefaultImage = Bitmap.createScaledBitmap(myImage, 210, 210, true);

        releaseMediaPlayer();
        // position must be a valid index into musicListItems, or get throws before anything else
        // changes.
        MusicListItems3 musicItem = musicListItems.get(position);
        CurrentmusicPosition = position;
        NameOfSong = musicItem.getNameofMusic();

        ContentResolver cr = getActivity().getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
        // Takes the first row in title order that has this exact title, so tracks sharing a title
        // resolve to that first row.
        Cursor cursor = cr.query(uri, null,
                MediaStore.Audio.Media.TITLE + " = ?", new String[]{NameOfSong}, sortOrder);

        if (cursor != null && cursor.moveToFirst()) {
            // fdelete and nameDelete are what the delete button works on, so they must be set to
            // the track now playing; the favorite icon follows it too.
            PublicVariables.fdelete = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
            PublicVariables.nameDelete = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            favorite.setImageResource(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.BOOKMARK)) == null ? R.drawable.favorite : R.drawable.favorite2);
        }

        // moveToFirst is called again so the album id comes from the same first row.
        String albumID = null;
        if (cursor != null && cursor.moveToFirst()) {
            albumID = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
        }
        String music_image = null;
        try {
            // The activity manages this cursor, so it is not closed here; String.valueOf turns a
            // null albumID into the text null when no track row matched.
            Cursor cursor2 = getActivity().managedQuery(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + "=?", new String[]{String.valueOf(albumID)}, null);
            if (cursor2 != null && cursor2.moveToFirst()) {
                music_image = cursor2.getString(cursor2.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
            }

        } catch (Exception e) {
            Log.v("", "");
        }
        // Kept in the static so a rebuilt view can show the same art.
        PicOfMusic = music_image;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // If no row matched, or MediaPlayer.create returns null, the start call throws and
                // the catch leaves PublicVariables.mediaPlayer null.
                PublicVariables.mediaPlayer = MediaPlayer.create(getContext(), Uri.parse(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA))));
            }
            PublicVariables.mediaPlayer.start();
        } catch (Exception e) {
            Log.v("", "");
        }
        if (cursor != null)
            cursor.close();
        current_music_panel_text.setText(musicItem.getNameofMusic());
        if (PicOfMusic != null) {
            File file = new File(PicOfMusic);
            Picasso.with(getContext()).load(file).into(current_music_panel_image);
            Picasso.with(getContext()).load(file).into(music_panel_main_image);
        } else {
            current_music_panel_image.setImageBitmap(DefaultImage);
            music_panel_main_image.setImageBitmap(DefaultImage);
        }

        // Both play/pause icons and play_pause_state are set to playing, the same state
        // onCreateView restores later.
        play_pause_button.setImageResource(R.drawable.pause2);
        main_play_pause.setImageResource(R.drawable.pause);
        PublicVariables.play_pause_state = 1;
        try {
            finalTime = PublicVariables.mediaPlayer.getDuration();
            startTime = PublicVariables.mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            Log.v("", "");
        }
        // Example: a 200000 ms track gives the seek bar a maximum of 200000, so progress is in
        // milliseconds and onStopTrackingTouch can pass it straight to seekTo.
        seekbar.setMax((int) finalTime);
        ending_starting_set_text();
        seekbar.setProgress((int) startTime);
        myHandler.postDelayed(UpdateSongTime, 100);
    }


    /**
     * Plays the track at CurrentmusicPosition; callers set the index and release the old player
     * first. Unlike playSelectedTrack, it queries the track a second time after playback starts to
     * set the delete target and favorite icon.
     */
    public void next_previous_songs_buttonFuntion() {

        Bitmap myImage = BitmapFactory.decodeResource(getResources(), R.drawable.music);
        Bitmap DefaultImage = Bitmap.createScaledBitmap(myImage, 210, 210, true);

        // CurrentmusicPosition must be a valid index; both buttons return early on an empty list
        // before calling this.
        MusicListItems3 musicItem = musicListItems.get(CurrentmusicPosition);
        NameOfSong = musicItem.getNameofMusic();
        String music_image = null;

        ContentResolver cr = getActivity().getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
        Cursor cursorNOS = cr.query(uri, null,
                MediaStore.Audio.Media.TITLE + " = ?", new String[]{NameOfSong}, sortOrder);

        String albumID = null;
        if (cursorNOS != null && cursorNOS.moveToFirst()) {
            albumID = cursorNOS.getString(cursorNOS.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
        }
        try {
            Cursor cursor2 = getActivity().managedQuery(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + "=?", new String[]{String.valueOf(albumID)}, null);
            if (cursor2 != null && cursor2.moveToFirst()) {
                music_image = cursor2.getString(cursor2.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
            }

        } catch (Exception e) {
            Log.v("", "");
        }

        PicOfMusic = music_image;

        try {
            if (cursorNOS != null && cursorNOS.moveToFirst()) {
                PublicVariables.mediaPlayer = MediaPlayer.create(getContext(), Uri.parse(cursorNOS.getString(cursorNOS.getColumnIndex(MediaStore.Audio.Media.DATA))));
            }
            PublicVariables.mediaPlayer.start();
        } catch (Exception e) {
            Log.v("", "");
        }
        if (cursorNOS != null)
            cursorNOS.close();
        current_music_panel_text.setText(musicItem.getNameofMusic());
        if (PicOfMusic != null) {
            File file = new File(PicOfMusic);
            Picasso.with(getContext()).load(file).into(current_music_panel_image);
            Picasso.with(getContext()).load(file).into(music_panel_main_image);
        } else {
            current_music_panel_image.setImageBitmap(DefaultImage);
            music_panel_main_image.setImageBitmap(DefaultImage);
        }

        play_pause_button.setImageResource(R.drawable.pause2);
        main_play_pause.setImageResource(R.drawable.pause);
        PublicVariables.play_pause_state = 1;
        try {
            finalTime = PublicVariables.mediaPlayer.getDuration();
            startTime = PublicVariables.mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            Log.v("", "");
        }
        seekbar.setMax((int) finalTime);
        ending_starting_set_text();
        seekbar.setProgress((int) startTime);
        myHandler.postDelayed(UpdateSongTime, 100);

        // A second lookup by the same title, run after the player has started, feeds the delete
        // target and the favorite icon.
        Cursor cursor = cr.query(uri, null,
                MediaStore.Audio.Media.TITLE + " = ?", new String[]{NameOfSong}, sortOrder);
        if (cursor != null && cursor.moveToFirst()) {
            PublicVariables.fdelete = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
            PublicVariables.nameDelete = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
        }
        if (cursor != null && cursor.moveToFirst()) {
            String bookMarkColumn = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.BOOKMARK));

            if (bookMarkColumn == null) {
                favorite.setImageResource(R.drawable.favorite);
            } else {
                favorite.setImageResource(R.drawable.favorite2);
            }

            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Polls every 100 ms once posted and reposts itself at the end of each run, after removing
     * the copies that playSelectedTrack or a button call posted, so one copy is left; onDestroyView
     * removes that one. The seek bar listener is rebuilt and reattached on every tick.
     */
    private Runnable UpdateSongTime = new Runnable() {
        @Override
        public void run() {

            // A new listener is built and attached on each tick; only releasing the thumb does
            // anything.
            SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try {
                        // Progress is in milliseconds because the maximum was set from
                        // getDuration, so it maps straight onto seekTo; a null player throws and
                        // is only logged.
                        PublicVariables.mediaPlayer.seekTo(seekBar.getProgress());
                    } catch (Exception e) {
                        Log.v("", "");
                    }

                }
            };
            seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);


            // With no player, startTime keeps its last value and the label and bar stay where they
            // were.
            if (PublicVariables.mediaPlayer != null)
                startTime = PublicVariables.mediaPlayer.getCurrentPosition();


            // Shows minutes and leftover seconds with no zero padding; example: 125000 ms gives 2
            // minutes and 125 - 120 = 5 seconds, shown as 2 : 5.
            startin_time.setText(String.format("%d : %d",
                    TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                    TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));

            seekbar.setProgress((int) startTime);

            if( PublicVariables.mediaPlayer != null)
            {
                // Completion is found by polling: once the position is no longer below the
                // duration, the track has ended.
                if (PublicVariables.mediaPlayer.getCurrentPosition() < PublicVariables.mediaPlayer.getDuration())
                {
                    Log.v("ForEmptyIf","EmptyIf");
                }
                else {
                    try {

                        // In next mode the list wraps at the end, unlike the next button; example:
                        // with 3 tracks at index 2, playback moves to index 0.
                        if (readFromFile(getContext()).equals("next")) {
                            if (CurrentmusicPosition < musicListItems.size() - 1) {
                                CurrentmusicPosition++;
                                playSelectedTrack(CurrentmusicPosition);
                            } else {
                                playSelectedTrack(0);
                            }
                        }

                        else {
                            // In replay mode, or with any other stored value, the same index is
                            // played again from the start.
                            playSelectedTrack(CurrentmusicPosition);
                        }
                    }
                    catch(Exception e)
                    {
                        Log.v("ForEmptyCatch","EmptyCatch");
                    }
                }
            }
            myHandler.removeCallbacks(this);
            myHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void onDestroyView() {
        // Stops the polling loop so it does not run against a destroyed view.
        myHandler.removeCallbacks(UpdateSongTime);
        super.onDestroyView();
    }

    /**
     * Writes both time labels from finalTime and startTime in minutes and seconds; example: 61000
     * ms shows as 1 : 1.
     */
    public void ending_starting_set_text() {
        ending_time.setText(String.format("%d : %d",
                TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
                TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));
        startin_time.setText(String.format("%d : %d",
                TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));
    }

    /**
     * Title of the loaded track, static so a rebuilt view can show it and the favorite button can
     * look it up.
     */
    public static String NameOfSong = null;
    /**
     * Album art file path from MediaStore, or null when none was found, in which case the default
     * image is shown.
     */
    public static String PicOfMusic = null;
}
