/*
 * Holds the action names that serve as MediaManager listener keys, and the request and result
 * codes exchanged with the settings screen.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music;

/**
 * Class to collate constants from
 * all over the music player app
 */

public final class MusicConstants {

	public static final class Actions { 
		private Actions() { } 
		public static final String UPDATE_REPEAT_STATUS = "com.newwave.android.musicplayer.action.UPDATE_REPEAT_STATUS";
		public static final String UPDATE_SHUFFLE_STATUS = "com.newwave.android.musicplayer.action.UPDATE_SHUFFLE_STATUS";
		public static final String UPDATE_FAVOURITE_LIST = "com.newwave.android.musicplayer.action.UPDATE_FAVOURITE_LIST";
		public static final String UPDATE_AUDIO_QUEUE_ACTION = "com.newwave.android.musicplayer.action.UPDATE_AUDIO_QUEUE";
		public static final String RESET_AUDIO_QUEUE_ACTION = "com.newwave.musicsquare.action.RESET_AUDIO_QUEUE";

		/**
		 * AppBaseActivity acts on these for SETTINGS_REQUEST: 12 unbinds and stops the service
		 * before finishing, and 13 only finishes.
		 */
		public static final int EXIT_COMPLETELY_FROM_APPLICATION = 12;
		public static final int GO_BACK_TO_LAUNCHER_PREVIOUSLY_SELECTED = 13;

		public static final int SETTINGS_REQUEST= 11;
	}

}
