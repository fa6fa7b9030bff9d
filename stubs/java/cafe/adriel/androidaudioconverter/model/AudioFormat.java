/* Stand-in for AndroidAudioConverter (cafe.adriel.androidaudioconverter), not served on Maven Central: only the members this app calls. */
package cafe.adriel.androidaudioconverter.model;

/** Target formats of a conversion; this stand-in writes MP3 only. */
public enum AudioFormat {
    MP3
}
