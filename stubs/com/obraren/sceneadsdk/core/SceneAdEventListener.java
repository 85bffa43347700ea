// Stand-in for the ad SDK's SDK-event listener type that SceneAdParams.setEventListener takes. The
// stand-in SDK raises no SDK events, so this type has no callbacks.
package com.obraren.sceneadsdk.core;

public interface SceneAdEventListener {
}
