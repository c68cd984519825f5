// Stand-in for the Unity player (unity-classes.jar of the Unity Android export), not served here:
// the activity that hosts the game's view.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

/**
 * Unlike Unity's activity, this stub passes no pause, resume or destroy to the player view.
 */
public class UnityPlayerActivity extends Activity {

    /** The game's view, the whole content of this activity. */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        UnityPlayer.currentActivity = this;
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    /** The game reads the launch intent through getIntent, so a new one replaces it. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
