package com.valrivik.utils;

/**
 * One tutorial video of the help screen: the HTML (an embedding iframe) that shows it.
 */
public class YoutubeVideos {

    String videoUrl;

    public YoutubeVideos(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
