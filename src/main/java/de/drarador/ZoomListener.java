package de.drarador;

/**
 * Callback that receives a new zoom value through zoomChanged.
 */
public interface ZoomListener {
    void zoomChanged (float zoom);
}
