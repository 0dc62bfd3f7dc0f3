package cyrafen.mymusicplayer;

import java.io.File;

/**
 * A row of the favorites and played-today lists: title, a second line (album, or year on played
 * today), the album id that finds the art, and the track's file.
 */
public class MusicListItems2 {
    private String name;
    private String album;
    private String albumId;
    private File music;

    /**
     * Stores the values as given, with no checks; a null album or file passes straight through to
     * the getters.
     */
    public MusicListItems2(String name, String album, String albumId, File music) {
        this.name = name;
        this.album = album;
        this.albumId = albumId;
        this.music = music;
    }

    public String getNameofMusic() {
        return name;
    }

    public String getAlbum() {
        return album;
    }

    public String getAlbumId() {
        return albumId;
    }

    public File getmusic() {
        return music;
    }
}
