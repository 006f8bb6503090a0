package nax.naxan.naxReader.configuration;

/**
 * Receives progress as an amount done so far plus a ratio.
 */
public interface ProgressListener {
    void onProgress(long progressToDate, double ratio);
}
