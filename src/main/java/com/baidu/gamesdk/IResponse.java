/*
 * Generic game-facing result callback, where T is the type of payload each call returns.
 */
package com.baidu.gamesdk;

/**
 * Result callback of the game SDK facade: a result code (0 = success), a message and the data.
 */
public interface IResponse<T> {
    void onResponse(int resultCode, String resultDesc, T extraData);
}
