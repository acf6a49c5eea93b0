/*
 * Builds a paged chest inventory of the viewer's stored favorites that are online right now, kept
 * in the order the storage returns them. Each open reads the size, slot count, title, button slots
 * and materials from the "favorites-menu" config section again. The whole inventory is first
 * covered with filler, then heads take slots 0 onward, and the previous, back and next buttons are
 * placed last. The MenuHolder records the FAVORITES type, the viewer and the clamped page, so a
 * click handler can recognise this menu.
 */
package com.melrinix.gui;

import com.melrinix.manager.TpaManager;
import com.melrinix.storage.FavoritesStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Shows favorites already restricted to players online on the current server.
 */
public final class FavoritesMenu {

    private final JavaPlugin plugin;
    private final TpaManager manager;
    private final FavoritesStorage favorites;

    public FavoritesMenu(JavaPlugin plugin, TpaManager manager, FavoritesStorage favorites) {
        this.plugin = plugin;
        this.manager = manager;
        this.favorites = favorites;
    }

    /**
     * requestedPage may be negative or past the end; it is clamped rather than rejected.
     */
    public void open(Player player, int requestedPage) {
        int size = plugin.getConfig().getInt("favorites-menu.size", 54);
        int playerSlots = plugin.getConfig().getInt("favorites-menu.player-slots", 45);

        // Offline favorites stay in storage but are left out here, so they count toward neither
        // the grid nor the page total.
        List<Player> online = new ArrayList<>();
        for (UUID uuid : favorites.get(player.getUniqueId())) {
            Player target = Bukkit.getPlayer(uuid);
            if (target != null && target.isOnline()) {
                online.add(target);
            }
        }

        int page = Math.max(0, requestedPage);
        // For example, 46 online favorites with 45 slots give ceil(46/45) = 2 pages, and none
        // online still gives 1 page with an empty grid.
        int pages = Math.max(1, (int) Math.ceil((double) online.size() / playerSlots));
        // A stale page number, such as after favorites go offline, lands on the last page that
        // still exists.
        page = Math.min(page, pages - 1);

        MenuHolder holder = new MenuHolder(MenuHolder.Type.FAVORITES, player.getUniqueId(), page);
        Inventory inventory = Bukkit.createInventory(holder, size,
                ItemFactory.color(plugin.getConfig().getString("favorites-menu.title", "&8Your favorites")));
        // The inventory needs its holder at creation, so the back-reference is set afterwards;
        // getInventory returns null until then.
        holder.inventory(inventory);

        // Filling first lets the heads and buttons below overwrite the filler.
        fill(inventory);

        // Page 1 with 45 slots shows list entries 45 to 89 in inventory slots 0 to 44.
        int start = page * playerSlots;
        int end = Math.min(start + playerSlots, online.size());
        for (int i = start; i < end; i++) {
            inventory.setItem(i - start, head(online.get(i)));
        }

        int previous = plugin.getConfig().getInt("favorites-menu.previous-slot", 45);
        int back = plugin.getConfig().getInt("favorites-menu.back-slot", 53);
        int next = plugin.getConfig().getInt("favorites-menu.next-slot", 52);
        // The previous arrow is always placed; only its label shows whether an earlier page
        // exists.
        inventory.setItem(previous, ItemFactory.simple(Material.ARROW, page == 0 ? "&7No Previous Page" : "&ePrevious Page"));
        inventory.setItem(back, ItemFactory.simple(material("back-material", Material.BARRIER), "&cBack", "&7Return to the player list."));
        inventory.setItem(next, ItemFactory.simple(Material.ARROW, page + 1 < pages ? "&eNext Page" : "&7No Next Page"));
        player.openInventory(inventory);
    }

    private ItemStack head(Player target) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        if (meta != null) {
            meta.setOwningPlayer(target);
            meta.setDisplayName(ItemFactory.color("&e★ &f" + target.getName()));
            meta.setLore(List.of(
                    ItemFactory.color("&7Left Click &f→ &bSend TPA"),
                    ItemFactory.color("&7Shift + Left Click &f→ &eAdd Favorite"),
                    ItemFactory.color("&7Shift + Right Click &f→ &cRemove Favorite")));
            item.setItemMeta(meta);
        }
        return item;
    }

    private void fill(Inventory inventory) {
        Material material = material("filler-material", Material.BLACK_STAINED_GLASS_PANE);
        ItemStack filler = ItemFactory.simple(material, " ");
        for (int i = 0; i < inventory.getSize(); i++) inventory.setItem(i, filler);
    }

    /**
     * The config name is upper-cased and matched against the Material enum, so "barrier" works; an
     * unknown name falls back to the given default.
     */
    private Material material(String key, Material fallback) {
        String raw = plugin.getConfig().getString("favorites-menu." + key, fallback.name());
        try { return Material.valueOf(raw.toUpperCase()); }
        catch (IllegalArgumentException ignored) { return fallback; }
    }
}
