package nax.naxan.naxReader.logic;

/**
 * Callback that receives two ints from a running job: a progress value and a count.
 */
public interface ProgressListener
{
    void onProgress(int progress, int count);
}
