package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.Category;

/**
 * Base for the library tabs; each subclass's newInstance stores the category label under
 * "position".
 */
public class MusicFragment extends Fragment {

    /**
     * Creates and returns a corresponding subclass of {@linkplain MusicFragment} for the given category
     *
     * @param label The {@linkplain Category} label
     * @return A subclass of {@linkplain MusicFragment}
     */
    public static MusicFragment forCategory(String label) {
        // A category not matched by the switch returns null, and a null category throws at the
        // switch.
        Category category = Category.fromLabel(label);
        MusicFragment fragment = null;
        switch (category) {
            case TRACKS:
                fragment = TrackFragment.newInstance(label);
                break;
            case ALBUM:
                fragment = AlbumFragment.newInstance(label);
                break;
            case ARTIST:
                fragment = ArtistFragment.newInstance(label);
                break;
            case PLAYLISTS:
                fragment = PlaylistFragment.newInstance(label);
                break;
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Workaround for Android bug 19917
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }
}
