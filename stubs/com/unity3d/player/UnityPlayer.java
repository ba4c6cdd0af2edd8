// Stand-in for the Unity engine's player (the engine is not rebuilt): one solid colour stands for the
// game's screen, and each message the game would get is logged under the tag "UnityPlayer".
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View {
    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0, 105, 148));
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
