/*
 * Plain data holder whose public fields are set by callers.
 */
package com.xl.splash;

/**
 * One splash image size, read from its asset name "<width>x<height>.<ext>".
 */
public class XMType {
    public int width;
    public int height;
    /** width / height. */
    public double rate;
}
