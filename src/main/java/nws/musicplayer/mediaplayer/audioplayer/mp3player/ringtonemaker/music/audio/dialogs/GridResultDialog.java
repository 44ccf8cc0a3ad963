/*
 * Dialog showing a titled grid of results from the given adapter; tapping the title closes it.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;

/**
 * Show grid results
 * 
 *
 */
public class GridResultDialog extends Dialog implements View.OnClickListener {
	
	public GridResultDialog(Context context, int theme, BaseAdapter adapter, String title) {
        
		super(context, theme);
        // Views are looked up after setContentView; the adapter must also implement
        // AdapterView.OnItemClickListener, because it is cast and installed as the grid's click
        // handler.
        setContentView(R.layout.dialog_grid);
        
        ((TextView) findViewById(R.id.txt_searchResultTitle)).setText(title);
        
        ((GridView) findViewById(R.id.gridView_results)).setAdapter(adapter);
        ((GridView) findViewById(R.id.gridView_results)).setOnItemClickListener((AdapterView.OnItemClickListener) adapter);
        // Tapping the title reaches onClick, which dismisses the dialog.
        findViewById(R.id.txt_searchResultTitle).setOnClickListener(this);
	}
			
		@Override
		public void onClick(View v) {
			dismiss();			
		}
	}
