package com.obraren.sceneadsdk.logout;

/**
 * The app's hook run by {@link LogoutHintActivity#start} before the logout page opens. The ad SDK creates
 * the configured class through its public no-argument constructor.
 */
public interface IBeforeLogoutHint {
    void run();
}
