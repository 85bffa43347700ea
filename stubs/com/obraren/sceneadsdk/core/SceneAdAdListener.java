// Stand-in for the ad SDK's global ad listener type that SceneAdParams.setAdListener takes. The
// stand-in SDK reports every ad event to each worker's own IAdListener, so this type has no
// callbacks.
package com.obraren.sceneadsdk.core;

public interface SceneAdAdListener {
}
