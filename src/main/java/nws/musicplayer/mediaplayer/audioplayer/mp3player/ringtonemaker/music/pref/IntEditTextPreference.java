/*
 * Stores the typed number with persistInt and reads it back as text for the edit field.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.pref;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * Number field that saves its value as an int, since AudioPlayService reads the sleep timer
 * minutes with getInt. An empty entry is not saved.
 */
public class IntEditTextPreference extends EditTextPreference {

    public IntEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // The default is ignored: with nothing saved, the field shows "0".
        return String.valueOf(getPersistedInt(0));
    }

    @Override
    protected boolean persistString(String value) {
        // An empty entry returns false before parsing, so nothing is written.
        return !TextUtils.isEmpty(value) && persistInt(Integer.parseInt(value));
    }
}
