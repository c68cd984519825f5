// Stand-in for the Unity player (unity-classes.jar of the Unity Android export), not served here:
// the view the game renders into, the activity the game runs in, and the game's inbox.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * The game's view. Without the Unity engine it renders nothing; it holds the views the host
 * activity puts above the game (e.g. the splash overlay).
 */
public class UnityPlayer extends FrameLayout {

    /** The activity the game runs in; set by UnityPlayerActivity.onCreate. */
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Delivers a message to a method of a game object, as the engine would on its next frame. The
     * stand-in has no engine, so the message goes to the log (tag UnitySendMessage) for whoever
     * plays the game's part.
     */
    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("UnitySendMessage", obj + "." + method + " " + msg);
    }
}
