package com.tornetra.animal_elimination.common

/**
 * Names of the analytics events that are tracked by key rather than through a track* method.
 */
object TrackingKeys {
    /** The splash ad did not show within StartView's timeout. */
    const val timeoutKey = "StartAdTimeout"
}
