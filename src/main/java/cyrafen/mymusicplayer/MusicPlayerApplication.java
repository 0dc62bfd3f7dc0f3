package cyrafen.mymusicplayer;

import android.app.Application;

/**
 * Sets the ReadWriteFile flag to "readData" at process start, so AllMusicFragment scans the media
 * store once per process.
 */
public class MusicPlayerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity, so every new process starts with the flag reset.
        new ReadWriteFile().writeToFile("readData", this);
    }
}
