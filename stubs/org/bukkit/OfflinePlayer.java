// Stand-in for the Paper server: a player known by id, as a skull's owner.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();
}
