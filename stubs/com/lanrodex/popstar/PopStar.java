// Stand-in for the game's activity. The game runs on the cocos2d-x engine and is not rebuilt here;
// the splash only hands over to this activity.
package com.lanrodex.popstar;

import android.app.Activity;

public class PopStar extends Activity {
}
