/*
 * Callback interface with one method, onComplete, for being told of completion.
 */
package com.jaltalio.lolguide.client.support;

public interface SyncListener {
    void onComplete();
}
