/*
 * Declares the single callback that receives the finished capture results.
 */
package com.quaririx.cameralibrary;

public interface CameraCallBack {
    void captureResults(String front, String back, String selfie, String idType, boolean liveliness);
}
