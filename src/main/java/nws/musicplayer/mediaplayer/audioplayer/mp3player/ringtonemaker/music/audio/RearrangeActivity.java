/*
 * Lets the user drag the names of the track_group string array into a new order and saves that
 * order as a digit string under "seqCategory" in the "AudioPlayPref_File" preferences. onCreate
 * reads the saved sequence, wires the DragSortListView with a controller and dropListener, then
 * calls populateList, which orders the adapter and fills indexByName. Each drop moves one item and
 * renumbers indexByName. click writes the sequence when the OK button was tapped and finishes the
 * activity either way. When the intent's requestCode extra is 14, an info text is shown and the
 * button shows the get-started label.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.SimpleFloatViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;

public class RearrangeActivity extends AppCompatActivity {

    private DragSortListView dragListView;
    /**
     * Maps each group name to its current list position; click reads it in resource order to build
     * the saved string.
     */
    HashMap indexByName;
    ArrayAdapter adapter;
    private DragSortController dragController;
    private SharedPreferences prefs;
    private String sequence;
    private String[] trackGroups;
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener()  {

        @Override
        public void drop(int from, int to) {
            // Moves the item by removing and inserting it, then renumbers every name. For example,
            // [A,B,C,D] with drop(0,2) becomes [B,C,A,D], and A maps to 2.
            if (from != to) {
                String item = (String) adapter.getItem(from);
                adapter.remove(item);

                adapter.insert(item, to);

                for (int i = 0; i < adapter.getCount(); i++) {
                    indexByName.put(adapter.getItem(i), i);
                }
            }
        }
    };

    /**
     * Public settings that createDragController copies into the controller.
     */
    public int removeMode = 0;
    public boolean removeEnabled = false;
    public int dragInitMode = 1;
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;

    /**
     * Drags start only from the view with id drag_handle in each row layout.
     */
    public DragSortController createDragController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setRemoveEnabled(removeEnabled);
        controller.setSortEnabled(sortEnabled);
        controller.setRemoveMode(removeMode);
        controller.setDragInitMode(dragInitMode);

        return controller;
    }

    public void click(View view) {
    	
    	// Each group's position is appended in resource order. For example, a list showing D,A,B,C
    	// saves "1230". Any other button finishes without saving.
    	if(view.getId() == R.id.btnOK){
	        String value = new String();
	
	        for (int i = 0; i < trackGroups.length; i++) {
	            value +=  indexByName.get(trackGroups[i]);
	        }
	
	        prefs.edit().putString("seqCategory", value).commit();
    	}
    	
    	finish();
    }

    protected int getItemLayout() {
        return R.layout.list_item_handle_left;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort);
        if(getIntent() != null && getIntent().getIntExtra("requestCode", 0) == 14){
        	findViewById(R.id.rearrange_info_text_view).setVisibility(View.VISIBLE);
        	((Button)findViewById(R.id.btnOK)).setText(R.string.get_started);
        }
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        indexByName = new HashMap();

        prefs = getSharedPreferences("AudioPlayPref_File", Context.MODE_PRIVATE);
        // Character g of the sequence is the list position of track_group entry g. "0123" keeps
        // resource order. The string needs every position digit of the array's entries, or
        // populateList throws.
        sequence = prefs.getString("seqCategory", "0123");

        dragListView = (DragSortListView) findViewById(R.id.list);
        dragController = createDragController(dragListView);
        dragListView.setFloatViewManager(dragController);
        dragListView.setOnTouchListener(dragController);
        dragListView.setDragEnabled(dragEnabled);
        dragListView.setDropListener(dropListener);

        populateList();
    }

    public void populateList() {

        // populateList inverts the saved string, and a drop keeps each name's position current.
        trackGroups = getResources().getStringArray(R.array.track_group);

        ArrayList arrayList = new ArrayList(Arrays.asList(trackGroups));

        for (int i = 0; i < trackGroups.length; i++) {
            // Position i shows the group whose digit in the sequence is i, as click saves it and
            // the library's pager reads it: with "1203", group 2 is listed first. Each name maps to
            // its list position, as after a drop.
            int groupIndex = sequence.indexOf("" + i);

            indexByName.put(trackGroups[groupIndex], i);

            arrayList.set(i, trackGroups[groupIndex]);

        }

        adapter = new ArrayAdapter<String>(this, getItemLayout(), R.id.text_dslv_item, arrayList);
        dragListView.setAdapter(adapter);

        // Replaces the controller set in onCreate as float view manager, so the dragged row floats
        // in the selected-item color. The controller still handles touches.
        SimpleFloatViewManager floatViewManager = new SimpleFloatViewManager(dragListView);
        floatViewManager.setBackgroundColor(ContextCompat.getColor(this, R.color.audio_queue_list_item_selected));
        dragListView.setFloatViewManager(floatViewManager);
    }
}
