/*
 * Alert dialog with one text field whose OK and Cancel buttons both pass the typed text to an
 * OnPlaylistChangeListener.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.callbacks.OnPlaylistChangeListener;

/**
 * Show dialog with edit text field.
 * 
 *
 */
public class TextInputDialog extends AlertDialog implements DialogInterface.OnClickListener  {
    
	private EditText input;
	private OnPlaylistChangeListener callback;
	
	
	public TextInputDialog(Context context, OnPlaylistChangeListener callback, String title) {
		
		super(context);
		
		this.callback = callback;
		
		setTitle(title);
		setIcon(R.mipmap.ic_launcher);
		
		setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), this);
		setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), this);	
		input = (EditText) getLayoutInflater().inflate(R.layout.edit_text_input, null);
		// The inflated EditText is the whole dialog body, with 10 pixels of spacing on each side.
		setView(input, 10, 10, 10, 10);
	
	}

	/**
	 * Called when entering name.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// OK calls onNameEntered; any other button calls onNameCancelled, both with the current
		// text, and the dialog then closes.
		switch (which) {
			case BUTTON_POSITIVE:
				callback.onNameEntered(input.getText().toString());
			break;
			default:
				callback.onNameCancelled(input.getText().toString());		
			break;
		}
		this.dismiss();		
	}
}
