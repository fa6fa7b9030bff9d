/* Stand-in for RxFFmpeg (io.microshow.rxffmpeg), not served on Maven Central: only the members this app calls. */
package io.microshow.rxffmpeg;

/** One progress report of a running command. */
public class RxFFmpegProgress {

    /** Percent done, 0 to 100. */
    public int progress;
    /** Position reached in the input, in microseconds. */
    public long progressTime;

    public RxFFmpegProgress(int progress, long progressTime) {
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
