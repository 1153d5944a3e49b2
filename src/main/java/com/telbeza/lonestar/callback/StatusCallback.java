/*
 * Listener for connection changes, with one method for losing the connection and one for regaining
 * it.
 */
package com.telbeza.lonestar.callback;

public interface StatusCallback {

    void onDisconnected();

    void onConnected();

}
