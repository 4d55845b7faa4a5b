/*
 * A deprecated extension of AdInfo that adds queries for native status, extras, media content,
 * video options and custom click handling.
 */
package app.mediation;

import java.util.Map;

import app.nativeformats.MediaContentInfo;
import app.video.VideoOptions;

@Deprecated
public interface ExtendedAdInfo extends AdInfo {
    public boolean isNativeAd();

    public Map getExtras();

    @Deprecated
    public MediaContentInfo getMediaContent();

    public VideoOptions getVideoController();

    boolean isCustomClickHandling();
}
