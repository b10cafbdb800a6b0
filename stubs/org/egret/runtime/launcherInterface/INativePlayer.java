package org.egret.runtime.launcherInterface;

/**
 * Stand-in for the Egret native runtime's player interface: only the named script-call handler
 * that the app registers.
 */
public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
