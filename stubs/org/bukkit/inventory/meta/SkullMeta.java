// Stand-in for the Paper server: a player head's meta, with the skull's owner.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public final class SkullMeta extends ItemMeta {
    private OfflinePlayer owner;

    public OfflinePlayer getOwningPlayer() {
        return owner;
    }

    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
        return true;
    }
}
