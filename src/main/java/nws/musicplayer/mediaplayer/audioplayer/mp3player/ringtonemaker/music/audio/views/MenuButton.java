/*
 * An image button that opens a popup menu from a menu resource and reports the picked item's
 * title, together with a position set by the owner, to an OnIndexNameListener. The menu comes from
 * the layout attribute, falls back to m_video_playscreen, and can be replaced with setMenuItem.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnIndexNameListener;

public class MenuButton extends ImageView implements OnClickListener {
	private int menuItemId;
	OnIndexNameListener menuItemClickListener;
	/**
	 * Passed back with every pick, and stays -1 unless setPos is called.
	 */
	int pos = -1;

	public MenuButton(final Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MenuButton, 0, 0);
		try {
			// index 1 of the MenuButton attributes holds the menu resource
			menuItemId = a.getResourceId(R.styleable.MenuButton_menu, R.menu.m_video_playscreen);
		} finally {
			a.recycle();
		}
		setBackgroundColor(Color.TRANSPARENT);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A menu id of -1 turns the popup off.
		if (menuItemId != -1) {
			PopupMenu popup = new PopupMenu(getContext(), v);
			// The menu is inflated anew on every click, so a later setMenuItem takes effect on the
			// next tap.
			popup.getMenuInflater().inflate(menuItemId, popup.getMenu());

			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if (menuItemClickListener != null)
						menuItemClickListener.onIndexNamePicked(pos, item.getTitle().toString());
					return true;
				}
			});

			popup.show();
		}
	}

	public void setMenuItem(int menuId) {
		menuItemId = menuId;
	}

	public void setMenuItemClickListener(OnIndexNameListener listener) {
		menuItemClickListener = listener;
	}

	public void setPos(int position) {
		pos = position;
	}
}
