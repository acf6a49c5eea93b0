// Stand-in for the Paper server: an item's display name and lore.
package org.bukkit.inventory.meta;

import java.util.List;

/**
 * setLore(null) throws here, unlike Paper, where it clears the lore.
 */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore = List.of();

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<String> getLore() {
        return lore;
    }

    public void setLore(List<String> lore) {
        this.lore = List.copyOf(lore);
    }

    @Override
    public ItemMeta clone() {
        try {
            return (ItemMeta) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
