/*
 * Constants shared by player code: a default video address and four buffer thresholds, with no
 * logic of its own.
 */
package com.zaldeza.accnew.Services;

public class VideoPlayerConfig {

    public static final String DEFAULT_VIDEO_URL = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";

    public static final int MIN_BUFFER_DURATION = 3000;

    public static final int MAX_BUFFER_DURATION = 5000;

    public static final int MIN_PLAYBACK_START_BUFFER = 1500;

    public static final int MIN_PLAYBACK_RESUME_BUFFER = 5000;

}
