/*
 * Empty callback type; ShakeDetector casts it to the manager's SensorCallback.
 */
package app.floatwindow;

public interface ShakeListener {}
