/*
 * Static helpers that turn &-coded text into section-sign codes and build items that carry such
 * text as display name and lore.
 */
package com.melrinix.gui;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds the menus' named items; names and lore are written with & colour codes.
 */
public final class ItemFactory {

    private ItemFactory() {
    }

    public static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public static ItemStack simple(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Without meta the item comes back plain, with no name or lore.
        if (meta != null) {
            meta.setDisplayName(color(name));
            // Passing no lore arguments sets an empty lore list.
            meta.setLore(Arrays.stream(lore).map(ItemFactory::color).toList());
            item.setItemMeta(meta);
        }
        return item;
    }
}
