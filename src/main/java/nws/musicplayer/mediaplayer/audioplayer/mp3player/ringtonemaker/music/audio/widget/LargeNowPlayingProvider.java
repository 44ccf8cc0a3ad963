/*
 * Fills a large home-screen music widget from values saved in the "AudioPlayPref_File" shared
 * preferences: title, artist, repeat and shuffle state, album art and play state. onReceive reacts
 * to widget enable and update broadcasts and to three custom action strings by looking up every
 * placed instance of this provider and calling onUpdate. onUpdate builds a fresh RemoteViews for
 * each instance, fills it through updateViews, and binds the buttons to PendingIntents that start
 * AudioPlayService with a control action, while the metadata area and album art open
 * AudioLibraryActivity. onReceive does not call the superclass, so only the listed actions lead to
 * any work here.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.AudioLibraryActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.services.AudioPlayService;

public class LargeNowPlayingProvider extends AppWidgetProvider{


    /**
     * Only sets properties on the given views. Nothing reaches the screen until the caller passes
     * them to AppWidgetManager. Preferences are read fresh on every call, so the widget shows
     * whatever was last saved.
     */
    private void updateViews(Context context, RemoteViews views){
        SharedPreferences settings = context.getSharedPreferences("AudioPlayPref_File", Context.MODE_PRIVATE);

        // With no saved title the widget shows a fixed message, and with no saved artist the
        // artist line is blank.
        views.setTextViewText(R.id.widget_txtTitle, settings.getString("sp_songTitle",
                "No song in playlist"));
        views.setTextViewText(R.id.widget_txtArtist, settings.getString("sp_songArtistName",
                ""));

        // Status 1 gives the repeat-one icon in red, 2 the plain repeat icon in red, and anything
        // else, including the default 0 for a missing key, the plain icon in white. Every branch
        // sets both icon and tint, so the result never depends on the layout's defaults.
        switch (settings.getInt("sp_queueRepeatStatus", 0)){
            case 1:
                views.setImageViewResource(
                        R.id.iBtn_widget_repeat,
                        R.drawable.ic_repeat_one_black_24dp);
                views.setInt(R.id.iBtn_widget_repeat, "setColorFilter",
                        ContextCompat.getColor(context, R.color.app_red));
                break;
            case 2:
                views.setImageViewResource(
                        R.id.iBtn_widget_repeat,
                        R.drawable.ic_repeat_black_24dp);
                views.setInt(R.id.iBtn_widget_repeat, "setColorFilter",
                        ContextCompat.getColor(context, R.color.app_red));
                break;
            default:
                views.setImageViewResource(
                        R.id.iBtn_widget_repeat,
                        R.drawable.ic_repeat_black_24dp);
                views.setInt(R.id.iBtn_widget_repeat, "setColorFilter",
                        Color.WHITE);
                break;
        }

        // Only a shuffle status of exactly 1 tints the button red. A missing key reads as 0 and
        // gives white.
        if(settings.getInt("sp_queueShuffleStatus", 0) == 1)
            views.setInt(R.id.iBtn_widget_shuffle, "setColorFilter",
                    ContextCompat.getColor(context, R.color.app_red));
        else {
            views.setInt(R.id.iBtn_widget_shuffle, "setColorFilter",
                    Color.WHITE);
        }


        // A missing art path falls back to the bundled default artwork. Otherwise the saved string
        // is parsed as a URI, and the widget host loads the image from it.
        String artPath = settings.getString("sp_songAlbumArtPath", null);
        if (artPath == null) {
            views.setImageViewResource(R.id.widget_albumArt, R.drawable.ic_default_albumart);
        } else {
            views.setImageViewUri(R.id.widget_albumArt, Uri.parse(artPath));
        }
        // Idle and paused, and a missing key, show the play icon. Every other value shows pause.
        switch (settings.getInt("playstate", AudioPlayService.STATE_IDLE)) {
            case AudioPlayService.STATE_IDLE :
            case AudioPlayService.STATE_PAUSED :
                views.setImageViewResource(
                        R.id.iBtn_widget_togglePlay,
                        R.drawable.ic_media_play);
                break;
            default:
                views.setImageViewResource(
                        R.id.iBtn_widget_togglePlay,
                        R.drawable.ic_media_pause);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Besides the generic update action, the repeat and shuffle status actions also trigger a
        // full redraw, so the button tints follow changes made elsewhere.
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED) ||
                intent.getAction().equals("com.newwave.musicplayer.action.update_widget") ||
                intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) ||
                intent.getAction().equals("com.newwave.android.musicplayer.action.UPDATE_REPEAT_STATUS") ||
                intent.getAction().equals("com.newwave.android.musicplayer.action.UPDATE_SHUFFLE_STATUS")) {

            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, LargeNowPlayingProvider.class);
            // Holds the id of every placed instance of this provider. If none are placed, the
            // array is empty and onUpdate does nothing.
            int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);
            onUpdate(context, manager, appWidgetIds);
        }
    }

    @Override
    public void onUpdate(Context context,  AppWidgetManager appWidgetManager,  int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // One intent is reused for all five buttons, with its action changed before each
            // PendingIntent is made. The PendingIntents share request code 0 and flags 0, so the
            // action alone keeps them apart, since PendingIntent matching compares actions.
            Intent serviceIntent = new Intent(context, AudioPlayService.class);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_large);
            updateViews(context, views);
            serviceIntent.setAction("com.newwave.android.musicplayer.action.PREVIOUS");
            views.setOnClickPendingIntent(R.id.iBtn_widget_pre, PendingIntent.getService(
                    context.getApplicationContext(), 0, serviceIntent, 0));

            serviceIntent.setAction("com.newwave.android.musicplayer.action.TOGGLE_PLAYBACK_WIDGET");
            views.setOnClickPendingIntent(R.id.iBtn_widget_togglePlay, PendingIntent.getService(
                    context.getApplicationContext(), 0, serviceIntent, 0));

            serviceIntent.setAction("com.newwave.android.musicplayer.action.NEXT");
            views.setOnClickPendingIntent(R.id.iBtn_widget_next, PendingIntent.getService(
                    context.getApplicationContext(), 0, serviceIntent, 0));

            serviceIntent.setAction("com.newwave.android.musicplayer.action.TOGGLE_REPEAT");
            views.setOnClickPendingIntent(R.id.iBtn_widget_repeat, PendingIntent.getService(
                    context.getApplicationContext(), 0, serviceIntent, 0));

            serviceIntent.setAction("com.newwave.android.musicplayer.action.TOGGLE_SHUFFLE");
            views.setOnClickPendingIntent(R.id.iBtn_widget_shuffle, PendingIntent.getService(
                    context.getApplicationContext(), 0, serviceIntent, 0));


            // A single activity PendingIntent with request code 11 is shared by both the metadata
            // area and the album art.
            Intent libraryIntent = new Intent(context, AudioLibraryActivity.class);
            PendingIntent openLibrary = PendingIntent.getActivity(context,
                    11, libraryIntent, 0);
            views.setOnClickPendingIntent(R.id.layout_widget_metadata, openLibrary);
            views.setOnClickPendingIntent(R.id.widget_albumArt, openLibrary);

            // Replaces the whole remote view of this instance with the one just built.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

}
