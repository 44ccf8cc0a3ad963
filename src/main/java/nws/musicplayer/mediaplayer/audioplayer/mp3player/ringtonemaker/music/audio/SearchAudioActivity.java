/*
 * Searches the device's audio store as the user types and shows tracks, albums and artists whose
 * names contain the typed text. Each keystroke with two or more characters runs three MediaStore
 * queries, and each show method passes its cursor to that section's adapter. It then rebuilds a
 * short inline preview from the adapter's rows and sets a "more" button with the count left over.
 * The button opens a dialog over the whole adapter and the last query. When the library reports a
 * reset, open dialogs are dismissed and the search is run again by rewriting the search text, and
 * onDestroy releases the adapters' cursors.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.AppBaseActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters.AlbumAdapter;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters.ArtistAdapter;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.adapters.TrackAdapter;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnNameSelectedListener;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.dialogs.GridResultDialog;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.dialogs.ListResultDialog;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Album;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Artist;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util.LibraryTab;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.AlbumItemView;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.ArtistItemView;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views.TrackItemView;

public class SearchAudioActivity extends AppBaseActivity implements OnNameSelectedListener
{
	private MediaManager musicLibrary;
	private TrackAdapter trackAdapter;
	private AlbumAdapter albumAdapter;
	private ArtistAdapter artistAdapter;

	private EditText searchText;
	/**
	 * Preview caps: each section shows at most this many rows inline, and any further matches are
	 * only counted on that section's more button.
	 */
	private final int trackLimit = 5;
	private final int artistLimit = 5;
	private final int albumLimit = 2;

	private GridResultDialog albumDialog;
	private ListResultDialog moreResultsDialog;
	/**
	 * Stays null until the text first reaches two characters; shorter text later does not clear
	 * it, so it still holds the last real search.
	 */
	String query;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Resizing the window keeps the result panes above the soft keyboard instead of under it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		addLayoutToContainer(R.layout.activity_search);
		searchText = (EditText) findViewById(R.id.editText_search);
		musicLibrary = MediaManager.getInstance(this);

		searchText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// One character or none clears all three sections by passing null, which empties
				// each adapter and hides its pane, rather than running a broad single-letter
				// search.
				if (s.length() > 1)
				{
					// Kept so the "more" dialogs and onMediaUpdate can reuse the last searched
					// text.
					query = s.toString();
					searchAlbums(s);
					searchArtists(s);
					searchTracks(s);
				}
				else {
					showAlbums(null);
					showArtists(null);
					showTracks(null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		// Subscribes this activity so onMediaUpdate runs for this action; onDestroy removes the
		// same subscription, and the two must stay paired.
		musicLibrary.addListener("com.newwave.musicsquare.action.RESET_AUDIO_QUEUE", this);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		musicLibrary.removeListener("com.newwave.musicsquare.action.RESET_AUDIO_QUEUE", this);
		// The track adapter stops hearing of the library, and the last results' cursors are closed.
		if (trackAdapter != null)
		{
			trackAdapter.unregisterListeners();
			trackAdapter.changeCursor(null);
		}
		if (albumAdapter != null) albumAdapter.changeCursor(null);
		if (artistAdapter != null) artistAdapter.changeCursor(null);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Focus goes back to the search field each time the screen returns so typing resumes
		// without a tap.
		searchText.requestFocus();
	}

	private void searchTracks(CharSequence s)
	{
		// The text is bound as a selection argument wrapped in percent signs, so titles containing
		// it anywhere match; a percent or underscore typed by the user also acts as a LIKE
		// wildcard.
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				Track.columns, MediaStore.Audio.Media.TITLE + " LIKE ?", new String[] { "%" + s + "%" }, null);
		showTracks(cursor);
	}

	private void showTracks(Cursor cursor)
	{
		int numResult = 0;
		// moveToFirst is false for an empty result, so numResult stays 0 and the section is hidden
		// below.
		if (cursor != null && cursor.moveToFirst())
		{
			numResult = cursor.getCount();
			if (trackAdapter == null)
			{
				trackAdapter = new TrackAdapter(this, cursor, true, LibraryTab.ALL_TRACKS, null, -1);
			}
			else {
				trackAdapter.changeCursor(cursor);
			}

		}
		else if (trackAdapter != null)
		{
			// An empty or null result still replaces the adapter's cursor so the more dialog never
			// shows rows from an older search.
			trackAdapter.changeCursor(cursor);
		}
		else if (cursor != null)
		{
			// With no adapter yet, nothing else holds an empty result to close it.
			cursor.close();
		}
		LinearLayout root = (LinearLayout) findViewById(R.id.search_pane_tracks);
		// Preview rows are rebuilt from scratch on every search, so old rows never mix with new
		// ones.
		root.removeAllViews();
		if (numResult == 0)
		{
			findViewById(R.id.searchpane_header_tracks).setVisibility(View.GONE);
			findViewById(R.id.search_pane_tracks).setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.search_pane_tracks).setVisibility(View.VISIBLE);
			findViewById(R.id.searchpane_header_tracks).setVisibility(View.VISIBLE);
			// For example, 8 matching tracks give numTrack 5; five rows are added and the button
			// reads the plural "more" for 3.
			int numTrack = numResult > trackLimit ? trackLimit : numResult;
			for (int i = 0; i < numTrack; i++)
			{
				Track track = trackAdapter.getTrack(i);
				TrackItemView item = new TrackItemView(this, track, R.menu.m_auto_playlist_member_element);
				item.setOnClickListener(item);
				((TextView) item.findViewById(R.id.trackList_trackTitle)).setText(track.getTitle());
				((TextView) item.findViewById(R.id.trackList_artistTitle)).setText(track.getArtistName());
				// Album art comes from the library's album object, not the track cursor; a missing
				// album or empty art path falls back to the default image, and Picasso uses that
				// same image as placeholder and on load error.
				Album album = MediaManager.getInstance(this).getAlbum(track.getAlbumId());

				if (album != null)
				{
					String albumArt = album.getArtPath();
					if (TextUtils.isEmpty(albumArt))
						((ImageView) item.findViewById(R.id.trackList_aart)).setImageResource(R.drawable.ic_default_albumart);
					else Picasso.with(this).load(albumArt).placeholder(R.drawable.ic_default_albumart).error(R.drawable.ic_default_albumart).into((ImageView) item.findViewById(R.id.trackList_aart));
				}
				else ((ImageView) item.findViewById(R.id.trackList_aart)).setImageResource(R.drawable.ic_default_albumart);
				root.addView(item);
			}
			// Equal counts mean everything is already shown, so the button is made invisible but
			// keeps its layout space.
			if (numTrack < numResult)
			{
				findViewById(R.id.btn_moreTracks).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btn_moreTracks)).setText(getResources().getQuantityString(R.plurals.more, numResult - numTrack, numResult - numTrack));
			}
			else findViewById(R.id.btn_moreTracks).setVisibility(View.INVISIBLE);
		}
	}

	private void searchAlbums(CharSequence s)
	{
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				Album.columns, MediaStore.Audio.Albums.ALBUM + " LIKE ?", new String[] { "%" + s + "%" }, null);
		showAlbums(cursor);
	}

	private void showAlbums(Cursor cursor)
	{
		int numResult = 0;
		if (cursor != null && cursor.moveToFirst())
		{
			if (albumAdapter == null)
			{
				albumAdapter = new AlbumAdapter(this, cursor, false);
			}
			else {
				albumAdapter.changeCursor(cursor);
			}
			numResult = cursor.getCount();
		}
		else if (albumAdapter != null)
		{
			// An empty or null cursor still replaces the adapter's data so a later more dialog
			// cannot show stale albums.
			albumAdapter.changeCursor(cursor);
		}
		else if (cursor != null)
		{
			// With no adapter yet, nothing else holds an empty result to close it.
			cursor.close();
		}
		LinearLayout root1 = (LinearLayout) findViewById(R.id.search_pane_album1);
		root1.removeAllViews();
		LinearLayout root2 = (LinearLayout) findViewById(R.id.search_pane_album2);
		root2.removeAllViews();
		if (numResult == 0)
		{
			findViewById(R.id.searchpane_header_albums).setVisibility(View.GONE);
			findViewById(R.id.search_pane_album1).setVisibility(View.GONE);
			findViewById(R.id.search_pane_album2).setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.searchpane_header_albums).setVisibility(View.VISIBLE);
			findViewById(R.id.search_pane_album1).setVisibility(View.VISIBLE);
			findViewById(R.id.search_pane_album2).setVisibility(View.VISIBLE);
			// Albums get a smaller cap of 2, so for example 5 matches show 2 tiles and a button
			// for 3 more.
			int numAlbum = numResult > albumLimit ? albumLimit : numResult;
			if (numAlbum < numResult)
			{
				findViewById(R.id.btn_moreAlbums).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btn_moreAlbums)).setText(getResources().getQuantityString(R.plurals.more, numResult - numAlbum, numResult - numAlbum));
			}
			else findViewById(R.id.btn_moreAlbums).setVisibility(View.INVISIBLE);

			for (int i = 0; i < numAlbum; i++)
			{
				Album album = albumAdapter.getAlbum(i);
				AlbumItemView item = new AlbumItemView(this, null, null);
				item.setAlbum(album);
				((TextView) item.findViewById(R.id.txt_albumName)).setCompoundDrawables(null, null, null, null);
				item.setOnClickListener(item);
				// Each tile uses the view's own width and height with weight 1, so tiles in a row
				// share its width, plus a 10-pixel margin on every side.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(item.getW(), item.getH(), 1);
				param.leftMargin=param.rightMargin=param.topMargin=param.bottomMargin =10;

				((TextView) item.findViewById(R.id.txt_albumName)).setText(album.getTitle());

				if (album != null)
				{
					String albumArt = album.getArtPath();
					ImageView albumArtImage = (ImageView) item.findViewById(R.id.photo_albumart);
					if (!TextUtils.isEmpty(albumArt))
					{
						Picasso.with(this).load(albumArt).placeholder(R.drawable.ic_default_albumart_grid).error(R.drawable.ic_default_albumart_grid).into(albumArtImage);
					}
					else albumArtImage.setImageResource(R.drawable.ic_default_albumart_grid);
				}
				// Tiles with index under 2 go into the first row and later ones into the second.
				if (i < 2) root1.addView(item, param);
				else root2.addView(item, param);
			}
		}
	}

	private void searchArtists(CharSequence s)
	{
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
				Artist.columns, MediaStore.Audio.Artists.ARTIST + " LIKE ?", new String[] { "%" + s + "%" }, null);
		showArtists(cursor);
	}

	private void showArtists(Cursor cursor)
	{
		int numResult = 0;
		if (cursor != null && cursor.moveToFirst())
		{
			if (artistAdapter == null)
			{
				artistAdapter = new ArtistAdapter(this, cursor, false);
			}
			else {
				artistAdapter.changeCursor(cursor);
			}
			numResult = cursor.getCount();
		}
		else if (artistAdapter != null)
		{
			// Keeps the adapter in step with an empty or cleared search, as in the other sections.
			artistAdapter.changeCursor(cursor);
		}
		else if (cursor != null)
		{
			// With no adapter yet, nothing else holds an empty result to close it.
			cursor.close();
		}
		LinearLayout root = (LinearLayout) findViewById(R.id.search_pane_artist);
		root.removeAllViews();
		if (numResult == 0)
		{
			findViewById(R.id.searchpane_header_artists).setVisibility(View.GONE);
			findViewById(R.id.search_pane_artist).setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.search_pane_artist).setVisibility(View.VISIBLE);
			findViewById(R.id.searchpane_header_artists).setVisibility(View.VISIBLE);
			int numArtist = numResult > artistLimit ? artistLimit : numResult;

			for (int i = 0; i < numArtist; i++)
			{
				// The row takes only the artist id from the cursor and loads the full artist from
				// the library, which supplies the album and track counts shown below.
				Artist artist = MediaManager.getInstance(this).getArtist(artistAdapter.getArtistId(i));
				ArtistItemView item = new ArtistItemView(this);
				item.setArtist(artist);
				// The per-row menu is hidden in search previews; the row itself stays clickable.
				item.findViewById(R.id.artistlist_element_menu).setVisibility(View.GONE);
				item.setOnClickListener(item);
				((TextView) item.findViewById(R.id.artistList_Title)).setText(artist.getName());
				((TextView) item.findViewById(R.id.artistList_numAlbum)).setText(getResources().getQuantityString(R.plurals.numberOfAlbums, artist.getAlbumCount(), artist.getAlbumCount()) + " (" + getResources().getQuantityString(R.plurals.numberOfTracks, artist.getTrackCount(), artist.getTrackCount()) + ")");
				root.addView(item);
			}
			if (numArtist < numResult)
			{
				findViewById(R.id.btn_moreArtist).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btn_moreArtist)).setText(getResources().getQuantityString(R.plurals.more, numResult - numArtist, numResult - numArtist));
			}
			else findViewById(R.id.btn_moreArtist).setVisibility(View.INVISIBLE);
		}
	}

	public void exitSearch(View v)
	{
		finish();
	}

	public void showMoreResults(View v)
	{
		// The pressed button's id picks the dialog, and each dialog gets the whole adapter so it
		// can list every match, not just the preview rows.
		switch (v.getId())
		{
			case R.id.btn_moreAlbums:
				albumDialog = new GridResultDialog(this, R.style.AppTheme, albumAdapter, query);
				albumDialog.show();
				break;
			case R.id.btn_moreArtist:
				// Artist and track dialogs share one field, which holds whichever of them opened
				// last.
				moreResultsDialog = new ListResultDialog(this, R.style.AppTheme, artistAdapter, query);
				moreResultsDialog.show();
				break;
			case R.id.btn_moreTracks:
				moreResultsDialog = new ListResultDialog(this, R.style.AppTheme, trackAdapter, query);
				moreResultsDialog.show();
				break;
			default:
				break;
		}
	}

	@Override
	public void onMediaUpdate(String broadcastAction)
	{
		// Open dialogs are closed first because the adapters they show are about to receive new
		// cursors from the repeated search.
		if (albumDialog != null)
		{
			albumDialog.dismiss();
		}
		if (moreResultsDialog != null)
		{
			moreResultsDialog.dismiss();
		}
		// resetting the text re-runs the search for the current query
		final String lastQuery = query;
		// Clearing the text fires the watcher with empty input and clears every section, but query
		// is kept; setting the saved text fires it again and reruns all three searches.
		searchText.setText("");
		searchText.setText(lastQuery);

	}
}
