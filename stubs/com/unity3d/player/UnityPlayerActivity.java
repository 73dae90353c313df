package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the Unity engine's player activity, the base of the game's activity. The engine is
 * not rebuilt, so where it would draw the game this shows a plain text saying so.
 */
public class UnityPlayerActivity extends Activity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("The Unity engine draws the game here");
        setContentView(view);
    }
}
