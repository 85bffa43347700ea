package com.tornetra.animal_elimination;

import com.obraren.sceneadsdk.core.SceneAdAdListener;

/**
 * The app-wide ad listener handed to the ad SDK's params.
 */
public class SceneAdAdHolder implements SceneAdAdListener {
    public static final SceneAdAdHolder INSTANCE = new SceneAdAdHolder();
}
