/*
 * Tags an inventory with the kind of plugin menu, the viewer and the shown page, so a click
 * handler can tell these menus apart from others by their holder.
 */
package com.melrinix.gui;

import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class MenuHolder implements InventoryHolder {

    public enum Type { PLAYERS, FAVORITES }

    private final Type type;
    private final UUID viewer;
    private final int page;
    /**
     * Set once, after Bukkit.createInventory, because that call needs the holder before the
     * inventory exists.
     */
    private Inventory inventory;

    public MenuHolder(Type type, UUID viewer, int page) {
        this.type = type;
        this.viewer = viewer;
        this.page = page;
    }

    public Type type() { return type; }
    public UUID viewer() { return viewer; }
    public int page() { return page; }
    public void inventory(Inventory inventory) { this.inventory = inventory; }

    @Override
    public Inventory getInventory() { return inventory; }
}
