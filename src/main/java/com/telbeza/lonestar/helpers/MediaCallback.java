/*
 * Callback contract for starting, updating, stopping and releasing media playback; start and
 * update take the same parameters.
 */
package com.telbeza.lonestar.helpers;

public interface MediaCallback {

    public void onMediaStart(String mediaId, String mediaType, String mediaTitle, String url, boolean isAudio, boolean fullScreen);

    public void onMediaStop();

    public void onMediaUpdate(String mediaId, String mediaType, String mediaTitle, String url, boolean isAudio, boolean fullScreen);

    public void onMediaRelease();
}
