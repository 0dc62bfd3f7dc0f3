/*
 * Turns each MusicListItems2 into a music_list_item row for a ListView: getView takes the item at
 * the given position and writes its title and second line into the row's two text views.
 */
package cyrafen.mymusicplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each MusicListItems2 as its title over its album (the year on played today).
 */
public class MusicListAdapter2 extends ArrayAdapter<MusicListItems2> {

    public MusicListAdapter2(Context context, ArrayList<MusicListItems2> musicListItems) {
        super(context, R.layout.music_list_item, musicListItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated and a recycled row is reused; both texts are set on
        // every call, so a reused row never shows the previous item.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.music_list_item, parent, false);
        }
        MusicListItems2 item = getItem(position);
        ((TextView) convertView.findViewById(R.id.music_name)).setText(item.getNameofMusic());
        ((TextView) convertView.findViewById(R.id.music_detail)).setText(item.getAlbum());
        return convertView;
    }
}
