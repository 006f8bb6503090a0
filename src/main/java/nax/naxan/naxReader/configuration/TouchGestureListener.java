package nax.naxan.naxReader.configuration;

/**
 * Told of a touch gesture: how long it has been held and how far it has moved.
 */
public interface TouchGestureListener {
    void onTouchGesture(long duration, double distance);
}
