package org.cocos2dx.cpp;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity, opened by LoadingActivity.
 */
public class AppActivity extends Cocos2dxActivity {
}
