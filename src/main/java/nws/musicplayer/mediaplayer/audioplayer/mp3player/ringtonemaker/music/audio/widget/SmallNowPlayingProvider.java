/*
 * Fills a small home-screen music widget with the saved title, album art and play state, read from
 * the same "AudioPlayPref_File" preferences. It has previous, play/pause and next buttons wired to
 * AudioPlayService, and tapping the art opens AudioLibraryActivity with an extra asking for the
 * play screen. onReceive first lets the base class dispatch as usual, then redraws every placed
 * instance for the enable, update and custom update actions.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.R;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.audio.AudioLibraryActivity;
import nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.services.AudioPlayService;

public class SmallNowPlayingProvider extends AppWidgetProvider{


    /**
     * Shows no artist, repeat or shuffle state, only the title, the art and the play/pause icon.
     */
    private void updateViews(Context context, RemoteViews views){
        SharedPreferences settings = context.getSharedPreferences("AudioPlayPref_File", Context.MODE_PRIVATE);

        views.setTextViewText(R.id.widget_txtTitle, settings.getString("sp_songTitle",
                "No song in playlist"));

        // With no saved art path the default artwork is used. Otherwise the string is handed to
        // the widget host as a URI.
        String artPath = settings.getString("sp_songAlbumArtPath", null);
        if (artPath == null) {
            views.setImageViewResource(R.id.widget_albumArt, R.drawable.ic_default_albumart);
        } else {
            views.setImageViewUri(R.id.widget_albumArt, Uri.parse(artPath));
        }
        // Idle and paused show play, and preparing and playing show pause. Any other value leaves
        // the icon the layout set.
        switch (settings.getInt("playstate", AudioPlayService.STATE_IDLE)) {
            case AudioPlayService.STATE_IDLE :
            case AudioPlayService.STATE_PAUSED :
                views.setImageViewResource(
                        R.id.iBtn_widget_togglePlay,
                        R.drawable.ic_media_play);
                break;
            case AudioPlayService.STATE_PREPARING :
            case AudioPlayService.STATE_PLAYING :
                views.setImageViewResource(
                        R.id.iBtn_widget_togglePlay,
                        R.drawable.ic_media_pause);
                break;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class already calls onUpdate for an update broadcast using the ids in the
        // intent, so that broadcast reaches onUpdate twice: once there and once below with every
        // placed id.
        super.onReceive(context, intent);
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED) ||
                intent.getAction().equals("com.newwave.musicplayer.action.update_widget") ||
                intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, SmallNowPlayingProvider.class);
            int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);

            // The application context is passed on, so the RemoteViews and PendingIntents are
            // built from it rather than from the receiver's context.
            onUpdate(context.getApplicationContext(), manager, appWidgetIds);
        }
    }

    @Override
    public void onUpdate(Context context,  AppWidgetManager appWidgetManager,  int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // The intent is reused for the three buttons, and only its action changes. With
            // request code 0 and flags 0 the differing actions keep the three PendingIntents
            // apart.
            Intent serviceIntent = new Intent(context, AudioPlayService.class);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_small);
            updateViews(context, views);
            serviceIntent.setAction("com.newwave.android.musicplayer.action.PREVIOUS");
            views.setOnClickPendingIntent(R.id.iBtn_widget_pre, PendingIntent.getService(context, 0, serviceIntent, 0));

            serviceIntent.setAction("com.newwave.android.musicplayer.action.TOGGLE_PLAYBACK_WIDGET");
            views.setOnClickPendingIntent(R.id.iBtn_widget_togglePlay, PendingIntent.getService(context, 0, serviceIntent, 0));

            serviceIntent.setAction("com.newwave.android.musicplayer.action.NEXT");
            views.setOnClickPendingIntent(R.id.iBtn_widget_next, PendingIntent.getService(context, 0, serviceIntent, 0));

            Intent nowPlayingScreen = new Intent(context, AudioLibraryActivity.class);
            // AudioLibraryActivity reads this extra, while the plain library intent from the large
            // widget carries none.
            nowPlayingScreen.putExtra("OPEN_WITH_PLAYSCREEN", true);
            PendingIntent openPlayScreen = PendingIntent.getActivity(context,
                    11, nowPlayingScreen, 0);
            views.setOnClickPendingIntent(R.id.widget_albumArt, openPlayScreen);

            // Pushes the finished views to this one instance. The loop repeats this for every id
            // given.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
