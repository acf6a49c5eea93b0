/*
 * Holds one warmup between a requester and a target: where it began, when it ends, and a
 * last-shown second that, unlike every other field, can change after construction.
 */
package com.melrinix.model;

import java.util.UUID;

import org.bukkit.Location;

public final class Warmup {
    private final UUID requester;
    private final UUID target;
    private final Location start;
    private final long endAt;
    /**
     * The only non-final field; it is read and overwritten through the same-named method pair
     * below.
     */
    private int lastShownSecond;

    public Warmup(UUID requester, UUID target, Location start, long endAt, int lastShownSecond) {
        this.requester = requester;
        this.target = target;
        this.start = start;
        this.endAt = endAt;
        this.lastShownSecond = lastShownSecond;
    }

    public UUID requester() {
        return requester;
    }

    public UUID target() {
        return target;
    }

    public Location start() {
        return start;
    }

    public long endAt() {
        return endAt;
    }

    public int lastShownSecond() {
        return lastShownSecond;
    }

    /**
     * Replaces the constructor's value as given, with no range check.
     */
    public void lastShownSecond(int value) {
        this.lastShownSecond = value;
    }
}
