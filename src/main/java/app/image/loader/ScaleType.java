/*
 * Lists the two scale modes, FIT_INSIDE and CROP, with no extra state.
 */
package app.image.loader;

public enum ScaleType {
    FIT_INSIDE,
    CROP
}
