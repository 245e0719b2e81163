/* Part of the stub server (see StubServer): its OpenItems actions. */
package com.zaldeza.stubserver;

final class OpenItemsActions {
    private OpenItemsActions() {
    }

    static void register(StubServer s) {
    }
}
