package com.jaltalio.lolguide.client.championdetail;

/**
 * Implemented by activities that NicknameRegisterTask notifies after a nickname is registered
 * successfully.
 */
public interface Refreshable {
    void refresh();
}
