/* Stand-in for RxFFmpeg (io.microshow.rxffmpeg), not served on Maven Central: only the members this app calls. */
package io.microshow.rxffmpeg;

import java.util.ArrayList;
import java.util.List;

/** Builds an FFmpeg command line one argument at a time. */
public class RxFFmpegCommandList {

    /**
     * Starts empty, while the library's list starts with ffmpeg and -y.
     */
    private final List<String> args = new ArrayList<>();

    public RxFFmpegCommandList append(String arg) {
        args.add(arg);
        return this;
    }

    public String[] build() {
        return args.toArray(new String[0]);
    }
}
