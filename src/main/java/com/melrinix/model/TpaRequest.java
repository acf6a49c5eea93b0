package com.melrinix.model;

import java.util.UUID;

/**
 * A pending request from requester to target; expiresAt is in epoch milliseconds.
 */
public record TpaRequest(UUID requester, UUID target, long expiresAt) {
}
