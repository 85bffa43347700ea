// Stand-in for the ad SDK's listener under its obfuscated name `if_` (used by StartView): the same
// listener as SimpleAdListener.
package com.obraren.sceneadsdk.ad.listener;

public class if_ extends SimpleAdListener {
}
