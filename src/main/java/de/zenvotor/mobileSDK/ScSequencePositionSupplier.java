package de.zenvotor.mobileSDK;

/**
 * Supplies the current playback position in seconds, e.g. of the app's own video.
 */
public interface ScSequencePositionSupplier {
    long supplyPosition();
}
