/* Stand-in for AndroidAudioConverter (cafe.adriel.androidaudioconverter), not served on Maven Central: only the members this app calls. */
package cafe.adriel.androidaudioconverter.callback;

import java.io.File;

/** Result of a conversion, delivered on the main thread. */
public interface IConvertCallback {

    void onSuccess(File convertedFile);

    void onFailure(Exception error);
}
