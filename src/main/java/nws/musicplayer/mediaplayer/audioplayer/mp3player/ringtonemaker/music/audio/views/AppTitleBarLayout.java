/*
 * Builds the app's title bar by inflating its layout into itself and wiring two buttons. Search
 * opens the search screen, and home sets a result code and finishes the hosting activity. Callers
 * set the page title, and either hide the menu button or give it a menu resource and a pick
 * listener.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.MusicConstants;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.SearchAudioActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnIndexNameListener;

public class AppTitleBarLayout extends LinearLayout implements OnClickListener {

	public AppTitleBarLayout(Context context) {
		super(context);
		init();
	}

	/**
	 * Both constructors run init, so the bar works whether it is built in code or from XML.
	 */
	public AppTitleBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setBackgroundResource(R.color.titleBarColor);
		LayoutInflater.from(getContext()).inflate(R.layout.layout_titlebar, this);		
		findViewById(R.id.btn_searchSongs).setOnClickListener(this);
		findViewById(R.id.btn_goHome).setOnClickListener(this);
	}

	public void hideMenuButton() {
		View btnMenuButton = findViewById(R.id.btn_titleBar_menu);
		btnMenuButton.setVisibility(View.GONE);
	}

	
	public void setupMenu(int menuItem, OnIndexNameListener onIndexNameListener) {
		// The view with this id must be a MenuButton, or the cast fails.
		MenuButton btnMenuButton = (MenuButton) findViewById(R.id.btn_titleBar_menu);
		btnMenuButton.setMenuItemClickListener(onIndexNameListener);
		btnMenuButton.setMenuItem(menuItem);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_searchSongs) {
			getContext().startActivity(new Intent(getContext(), SearchAudioActivity.class));
		}
		// Home sets the result for the previous activity before closing; the context must be an
		// Activity.
		if (v.getId() == R.id.btn_goHome) {
			((Activity) getContext()).setResult(MusicConstants.Actions.GO_BACK_TO_LAUNCHER_PREVIOUSLY_SELECTED);//Home requested
			((Activity) getContext()).finish();
		}
	}

	public void setTitle(String title) {
		((TextView) findViewById(R.id.pageTitle)).setText(title);
		
	}

}
