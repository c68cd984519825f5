/*
 * Single-method listener that the game implements to act when the player leaves.
 */
package com.baidu.gamesdk;

/**
 * The game's answer to the exit dialog: called when the player confirms leaving the game.
 */
public interface OnGameExitListener {
    void onGameExit();
}
