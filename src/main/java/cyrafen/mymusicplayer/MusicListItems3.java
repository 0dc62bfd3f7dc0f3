package cyrafen.mymusicplayer;

/**
 * A row of the main list: a track's title and artist.
 */
public class MusicListItems3 {
    private String name;
    private String artist;

    /**
     * Stores both as given; a null artist reaches the row unchanged.
     */
    public MusicListItems3(String name, String artist) {
        this.name = name;
        this.artist = artist;
    }

    public String getNameofMusic() {
        return name;
    }

    public String getArtist() {
        return artist;
    }
}
