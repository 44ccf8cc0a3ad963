/*
 * Static helpers for the player's screens and services, grouped in one final class. They turn
 * cursor rows into Track lists and format durations as minutes and seconds. They start share,
 * launch, store and browser intents, and send the widget update broadcast. They also save the
 * playback summary to shared preferences and save objects to private storage. The helpers keep no
 * state of their own; the only shared data is the preference file and the private files they
 * write.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.equalizer.PlaybackState;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Album;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.MediaManager;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.queue.Track;

public final class AppUtils {

    /**
     * Builds the dialog listener that adds selectedList to the given playlist when the dialog's
     * positive button is pressed.
     */
    public static DialogInterface.OnClickListener createAddToPlaylistListener(Context context, int playlistId, String playlistName, ArrayList selectedList){
        return new PlaylistDialogClickListener(context, playlistId, selectedList, playlistName);
    }

    /**
     * Minutes are not capped at 59: 3,725,000 ms is 3725 s, so it formats as "62:05".
     */
    public static String formatDuration(long millis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    public static ArrayList getSongsFromCursor(Cursor cursor) {
        return getSongsFromCursor(cursor, false);
    }

    /**
     * readFromQueue is passed to every Track constructor, so the Track reads each row from either
     * the queue layout or the media layout.
     */
    public static ArrayList getSongsFromCursor(Cursor cursor, boolean readFromQueue) {
        ArrayList songs = new ArrayList();
        // A null or empty cursor gives an empty list rather than null.
        if (cursor == null || cursor.getCount() <= 0) {
            return songs;
        }
        // Starts at the first row whatever the cursor's current position is, then reads one Track
        // per row until moveToNext returns false.
        cursor.moveToFirst();
        do {
            songs.add(new Track(cursor, readFromQueue));
        } while (cursor.moveToNext());
        return songs;
    }

    /**
     * The action string must match the one the widget receiver listens for, or the widget is not
     * refreshed.
     */
    public static void sendWidgetUpdate(Context context) {
        Intent intent = new Intent("com.newwave.musicplayer.action.update_widget");
        context.sendBroadcast(intent);
    }

    public static void shareFile(Context context, String filePath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.setType("*/*");
        // Builds a file scheme Uri straight from the path; nothing checks that the file exists.
        Uri fileUri = Uri.fromFile(new File(filePath));
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_subject));
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_txt));
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_via)));
    }

    /**
     * Writes the object with Java serialization to an app private file, replacing any earlier
     * content. IOExceptions are printed and swallowed, so callers get no sign of failure.
     */
    public static void saveObject(Context context, String fileName, Object object) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
                if (oos != null)
                    oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same chooser flow as shareFile, but sends every path in one ACTION_SEND_MULTIPLE intent.
     */
    public static void shareFiles(Context context, ArrayList<String> filePathList) {
        // A null or empty list returns without opening the chooser.
        if (filePathList == null || filePathList.size() <= 0) {
            return;
        }
        ArrayList<Uri> fileUriList = new ArrayList<>();
        for (String filePath : filePathList) {
            fileUriList.add(Uri.fromFile(new File(filePath)));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.setType("*/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUriList);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_via)));
    }

    /**
     * A null track saves nothing at all, not even the three state values.
     */
    public static void savePlaybackState(Context context, Track track, int playState, int repeatState, int shuffleState) {
        if (track == null) {
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("AudioPlayPref_File", Context.MODE_PRIVATE).edit();
        // -1 leaves the stored value unchanged
        if (playState != -1) {
            DebugLog.debugLog("AppContants.SP_KEY_INT_PLAYSTATE_VALUE changed");
            editor.putInt("playstate", playState);
        }
        if (repeatState != -1) {
            editor.putInt("sp_queueRepeatStatus", repeatState);
        }
        if (shuffleState != -1) {
            editor.putInt("sp_queueShuffleStatus", shuffleState);
        }

        // The title, artist and album art path are written on every call, whatever the three state
        // arguments are.
        editor.putString("sp_songTitle", track.getTitle());

        // The art path is written as null when the album can't be found or has no art, so no art
        // path from an earlier track is left behind.
        Album album = MediaManager.getInstance(context).getAlbum(track.getAlbumId());
        if (album != null && album.getArtPath() != null) {
            editor.putString("sp_songAlbumArtPath", album.getArtPath());
        } else {
            editor.putString("sp_songAlbumArtPath", null);
        }

        editor.putString("sp_songArtistName", track.getArtistName());

        // commit writes the changes synchronously and blocks until the write is done.
        editor.commit();
    }

    /**
     * The effect settings are saved through saveObject under a fixed file name, so each save
     * replaces the one before.
     */
    public static void saveAuxEffect(Context context, PlaybackState equalizerSettings) {
        saveObject(context, "AuxEffectFile.bin", equalizerSettings);
    }

    /**
     * True only on exactly API 19, not on later versions.
     */
    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }

    /**
     * Opens the named package if it is installed. Otherwise it opens its store page, but only when
     * a network is connected, and shows a toast if none is.
     */
    public static void openRingtoneMakerApp(Context context) {
        String RINGTONE_MKR_PACKAGE = "com.newwave.ringtonemaker";
        PackageManager pm = context.getPackageManager();
        Intent appIntent = pm.getLaunchIntentForPackage(RINGTONE_MKR_PACKAGE);
        if (appIntent != null) {
            // NEW_TASK is needed because the context may not be an Activity.
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(appIntent);
        } else {
            if (AppUtils.isNetworkAvailable(context)) {
                AppUtils.openStoreForPackage(context, RINGTONE_MKR_PACKAGE);
            } else {
                Toast.makeText(context, "Please connect to Internet.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the package manager for the package info; NameNotFoundException means the package is
     * not installed.
     */
    public static boolean isPackageInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException nnfe) {
            return false;
        }
    }

    /**
     * A null or empty package name does nothing.
     */
    public static void openStoreForPackage(Context context, String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            PackageManager pkgMgr = context.getPackageManager();
            // With the Play Store app installed, a market details intent is used. Without it, the
            // web details page is opened in a browser.
            if (AppUtils.isPackageInstalled(context, "com.android.vending")) {
                Intent intent = new Intent();
                intent.setData(Uri.parse("market://details?id=" + pkgName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // resolveActivity is checked before each start so that a missing handler shows a
                // toast instead of throwing ActivityNotFoundException.
                if (intent.resolveActivity(pkgMgr) != null) {
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "Play Store Not Found.", Toast.LENGTH_LONG).show();
                }
            } else {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (browserIntent.resolveActivity(pkgMgr) != null) {
                    context.startActivity(browserIntent);
                } else {
                    Toast.makeText(context, "No Browser Installed.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Looks only at the active network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as unavailable, as does one that exists but is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
