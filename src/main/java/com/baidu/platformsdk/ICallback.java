/*
 * Generic platform result callback, where T is the type of payload each call returns.
 */
package com.baidu.platformsdk;

/**
 * Result callback of the platform SDK: a result code (0 = success), a message and the data.
 */
public interface ICallback<T> {
    void onCallback(int resultCode, String resultDesc, T extraData);
}
