/*
 * Builds the app's main screen: it lays out activity_main, adds AllMusicFragment on a fresh start,
 * and wires the two play/pause icons and the buttons that open FavoriteActivity and
 * PlayedTodayActivity. Playback state is read and written through the static fields of
 * PublicVariables, so a toggle here changes the same player and state that the other screens use.
 */
package cyrafen.mymusicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

/**
 * The main screen: the list of all music in AllMusicFragment, the player panel and the buttons
 * that open the favorites and played-today screens.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Held in fields so the shared listener can swap both images; findViewById finds them only
     * after setContentView has run.
     */
    ImageView play_pause_button, main_play_pause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first: AllMusicFragment looks up the panel in it.
        setContentView(R.layout.activity_main);
        // After a restore the fragment manager already holds the fragment, so adding it again
        // would put a second one in fragment_container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new AllMusicFragment()).commit();
        }
        play_pause_button = (ImageView) findViewById(R.id.play_pause);
        main_play_pause = (ImageView) findViewById(R.id.main_play_pause);
        // Both play/pause buttons share play_pause_state and always update both icons together.
        View.OnClickListener playPause = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no track loaded yet, a tap does nothing and play_pause_state keeps its
                // value.
                if (PublicVariables.mediaPlayer != null) {
                    // A value other than 0 or 1 matches neither branch, so the tap changes
                    // nothing.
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
        };
        play_pause_button.setOnClickListener(playPause);
        main_play_pause.setOnClickListener(playPause);
        findViewById(R.id.favorites_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, FavoriteActivity.class));
            }
        });
        findViewById(R.id.played_today_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PlayedTodayActivity.class));
            }
        });
    }
}
