package nax.naxan.naxReader.configuration;

/**
 * Told of a touch gesture: how long it has been held and how far it has moved.
 */
public interface ProgressListener {
    void onProgress(long duration, double distance);
}
