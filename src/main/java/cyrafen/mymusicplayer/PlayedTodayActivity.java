package cyrafen.mymusicplayer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The played-today screen: PlayedTodayActivityFragment under the player panel of activity_list.
 */
public class PlayedTodayActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first: the fragment looks up the panel in it.
        setContentView(R.layout.activity_list);
        // On recreation the fragment manager brings the fragment back on its own; adding it again
        // would put two in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new PlayedTodayActivityFragment()).commit();
        }
    }
}
