/*
 * Shows video albums as list rows. The constructor takes a LinkedHashMap from album name to a list
 * of videos and copies its keys into an array. That array drives the count, the items and the
 * rows. Each row shows an album's name and how many videos it holds. A click reads the album name
 * from the clicked row's tag and opens the video list screen for that album.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;

class VideoAlbumAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    LinkedHashMap albums;
    String[] albumNames;
    private Context context;
    final VideoAlbumActivity activity;

    public VideoAlbumAdapter(VideoAlbumActivity videoAlbumActivity, Context context, LinkedHashMap albums) {
        super();
        this.activity = videoAlbumActivity;
        this.context = context;
        this.albums = albums;
        // The keys are copied only once, here, so entries added to the map later never appear. The
        // LinkedHashMap's insertion order fixes the row order.
        Object[] names = this.albums.keySet().toArray();
        this.albumNames = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            this.albumNames[i] = (String) names[i];
        }
    }

    @Override
    public int getCount() {
        return this.albumNames.length;
    }

    @Override
    public Object getItem(int position) {
        return this.albumNames[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids depend only on position. For example, position 3 gives id 306.
        return position * 102;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        ImageView albumArt;
        View row;
        // Only a newly inflated row gets the default art. A recycled row keeps the image it
        // already had.
        if (view == null) {
            row = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.video_list_item, new LinearLayout(this.context));
            albumArt = (ImageView) row.findViewById(R.id.trackList_aart);
            albumArt.setImageResource(R.drawable.ic_defaultvideo);
        } else {
            row = view;
        }
        // The tag carries the album name, so onItemClick can read it from the clicked row instead
        // of looking it up by position.
        row.setTag(this.albumNames[pos]);
        TextView textViewTitle = (TextView) row.findViewById(R.id.trackList_trackTitle);
        textViewTitle.setText(this.albumNames[pos]);
        TextView textViewCount = (TextView) row.findViewById(R.id.trackList_artistTitle);
        // Each map value is cast to ArrayList and its size picks the label: a list of 1 reads "1
        // Video", a list of 2 reads "2 Videos" and an empty list reads "0 Video".
        textViewCount.setText(((ArrayList) this.albums.get(this.albumNames[pos])).size() + (((ArrayList) this.albums.get(this.albumNames[pos])).size() > 1 ? " Videos" : " Video"));
        // The menu is hidden but keeps its space in the row.
        row.findViewById(R.id.tracklist_element_menu).setVisibility(View.INVISIBLE);
        return row;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
        String albumName = (String) view.getTag();
        Intent toAlbum = new Intent(this.context, VideoListActvity.class);
        toAlbum.putExtra(VideoListActvity.albumExtraKey, albumName);
        ((Activity) this.context).startActivityForResult(toAlbum, 200);
    }


}
