/*
 * Stand-in for the game engine's activity (the engine's Java side), which no registry serves.
 * It is a plain Activity so that Ditto builds and starts; it draws nothing and runs no game.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
