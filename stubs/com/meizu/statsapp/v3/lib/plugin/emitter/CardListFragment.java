/*
 * Stand-in for the usage-stats SDK's com.meizu.statsapp.v3.lib.plugin.emitter.CardListFragment (the maker's SDK,
 * not served by any registry; the name is the SDK's obfuscated one): one pending event to send, with the
 * package it belongs to, its event id and its payload.
 */
package com.meizu.statsapp.v3.lib.plugin.emitter;

import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;

public class CardListFragment {
    private final String packageName;
    private final long eventId;
    private final TrackerPayload payload;

    public CardListFragment(String packageName, long eventId, TrackerPayload payload) {
        this.packageName = packageName;
        this.eventId = eventId;
        this.payload = payload;
    }
}
