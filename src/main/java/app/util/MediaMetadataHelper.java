/*
 * Static wrapper that points a MediaMetadataRetriever at a MediaDataSource, which then supplies
 * the media bytes through its own read calls.
 */
package app.util;

import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;

public class MediaMetadataHelper {

    public static void setDataSource(final MediaMetadataRetriever retriever,
                                                    final MediaDataSource mediaDataSource) {
        retriever.setDataSource(mediaDataSource);
    }

}
