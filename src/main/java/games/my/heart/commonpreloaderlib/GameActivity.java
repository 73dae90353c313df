package games.my.heart.commonpreloaderlib;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity, which PreloadActivity starts: the engine's player activity.
 */
public class GameActivity extends UnityPlayerActivity {
}
