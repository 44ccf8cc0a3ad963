/*
 * Lets Picasso load video stills: canHandleRequest claims requests whose scheme is videothumb, and
 * load makes a mini thumbnail from the file synchronously.
 */
package nws.musicplayer.mediaplayer.audioplayer.mp3player.ringtonemaker.music.video;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

/**
 * Picasso request handler for "scheme:path" requests: loads the thumbnail of the video file at
 * path.
 */
class VideoThumbnailHandler extends RequestHandler {
    final String scheme = "videothumb";

    @Override
    public boolean canHandleRequest(Request data) {
        return scheme.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) {
        // The path is taken as written after "scheme:", so no part of it is URI-decoded.
        String path = request.uri.toString().substring(scheme.length() + 1);
        // networkPolicy is ignored; the frame comes from the file itself.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        // No thumbnail fails the request, so Picasso shows the error image.
        return bitmap == null ? null : new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
