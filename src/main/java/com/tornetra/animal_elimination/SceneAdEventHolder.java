package com.tornetra.animal_elimination;

import com.obraren.sceneadsdk.core.SceneAdEventListener;

/**
 * The app-wide event listener handed to the ad SDK's params.
 */
public class SceneAdEventHolder implements SceneAdEventListener {
    public static final SceneAdEventHolder INSTANCE = new SceneAdEventHolder();
}
