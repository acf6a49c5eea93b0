/*
 * Routes clicks in the plugin's chest menus. A click whose top inventory is held by a MenuHolder
 * is cancelled inside the menu and passed, by the holder's type, to either the player-list handler
 * or the favorites handler. Each handler compares the raw slot with control slots read from
 * config, and otherwise falls through to the skull in that slot. A plain click on a skull sends a
 * teleport request through TpaManager, while shift-left and shift-right add or remove the skull
 * owner as a favorite in FavoritesStorage. Drags over these menus are cancelled, and quitting
 * clears the player's search and TPA state.
 */
package com.melrinix.listener;

import com.melrinix.gui.FavoritesMenu;
import com.melrinix.gui.MenuHolder;
import com.melrinix.gui.TpaMenu;
import com.melrinix.manager.TpaManager;
import com.melrinix.storage.FavoritesStorage;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class MenuListener implements Listener {
    private final JavaPlugin plugin;
    private final TpaManager manager;
    private final TpaMenu tpaMenu;
    private final FavoritesMenu favoritesMenu;
    private final FavoritesStorage favorites;

    public MenuListener(JavaPlugin plugin, TpaManager manager, TpaMenu tpaMenu, FavoritesMenu favoritesMenu, FavoritesStorage favorites) {
        this.plugin = plugin;
        this.manager = manager;
        this.tpaMenu = tpaMenu;
        this.favoritesMenu = favoritesMenu;
        this.favorites = favorites;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Inventories whose top holder is not a MenuHolder are left alone, so other chests behave
        // normally.
        if (!(event.getView().getTopInventory().getHolder() instanceof MenuHolder holder)) return;
        // Raw slots at or beyond the top inventory's size belong to the player's own inventory and
        // are left uncancelled, except shift and double clicks, which move items into the menu or
        // collect its items onto the cursor. Negative raw slots are clicks outside the window.
        if (event.getRawSlot() < 0 || event.getRawSlot() >= event.getView().getTopInventory().getSize()) {
            if (event.isShiftClick() || event.getClick() == ClickType.DOUBLE_CLICK) event.setCancelled(true);
            return;
        }
        // Cancelling before dispatch keeps every menu slot locked, including control slots and
        // empty slots.
        event.setCancelled(true);
        int slot = event.getRawSlot();
        // Any holder type other than PLAYERS is treated as the favorites menu.
        if (holder.type() == MenuHolder.Type.PLAYERS) {
            handlePlayers(player, holder, slot, event.getCurrentItem(), event);
        } else {
            handleFavorites(player, holder, slot, event.getCurrentItem(), event);
        }
    }

    private void handlePlayers(Player player, MenuHolder holder, int slot, ItemStack item, InventoryClickEvent event) {
        // Slots are reread from config on every click, so a config reload takes effect without
        // rebuilding the listener; the defaults put heads in 0–44 and controls in 45–53.
        int previous = plugin.getConfig().getInt("menu.previous-slot", 45);
        int search = plugin.getConfig().getInt("menu.search-slot", 49);
        int favorite = plugin.getConfig().getInt("menu.favorites-slot", 50);
        int refresh = plugin.getConfig().getInt("menu.refresh-slot", 51);
        int next = plugin.getConfig().getInt("menu.next-slot", 53);
        int playerSlots = plugin.getConfig().getInt("menu.player-slots", 45);

        // Controls are matched before the playerSlots bound, so a control configured inside the
        // head area still wins; on page 0 "previous" closes the menu instead of asking for page
        // -1.
        if (slot == previous) {
            if (holder.page() == 0) player.closeInventory(); else tpaMenu.open(player, holder.page() - 1);
            return;
        }
        if (slot == search) {
            tpaMenu.startSearch(player);
            return;
        }
        if (slot == favorite) {
            favoritesMenu.open(player, 0);
            return;
        }
        if (slot == refresh) {
            tpaMenu.open(player, holder.page());
            return;
        }
        if (slot == next) {
            // The page number is not bounded here.
            tpaMenu.open(player, holder.page() + 1);
            return;
        }
        // Slots from playerSlots up that match no control do nothing, for example slot 46 with the
        // defaults.
        if (slot >= playerSlots) return;
        interactWithPlayerHead(player, item, event);
    }

    private void handleFavorites(Player player, MenuHolder holder, int slot, ItemStack item, InventoryClickEvent event) {
        int previous = plugin.getConfig().getInt("favorites-menu.previous-slot", 45);
        int back = plugin.getConfig().getInt("favorites-menu.back-slot", 53);
        int next = plugin.getConfig().getInt("favorites-menu.next-slot", 52);
        int slots = plugin.getConfig().getInt("favorites-menu.player-slots", 45);
        if (slot == previous) {
            // Unlike the player list, "previous" on page 0 does nothing here rather than closing.
            if (holder.page() > 0) favoritesMenu.open(player, holder.page() - 1);
            return;
        }
        if (slot == back) {
            // Back always returns to the first page of the player list.
            tpaMenu.open(player, 0);
            return;
        }
        if (slot == next) {
            favoritesMenu.open(player, holder.page() + 1);
            return;
        }
        if (slot >= slots) return;
        interactWithPlayerHead(player, item, event);
    }

    private void interactWithPlayerHead(Player player, ItemStack item, InventoryClickEvent event) {
        // The target is found through the skull's owning player UUID, so items without SkullMeta
        // or without an owner are ignored.
        if (item == null || !(item.getItemMeta() instanceof SkullMeta meta)) return;
        if (meta.getOwningPlayer() == null) return;
        UUID targetId = meta.getOwningPlayer().getUniqueId();
        if (targetId == null) return;
        // Bukkit.getPlayer returns null when that player is not online.
        Player target = Bukkit.getPlayer(targetId);

        // A favorite who has gone offline can still be removed; the message names the skull owner.
        if (target == null && !(event.isShiftClick() && event.isRightClick())) {
            player.sendMessage(manager.message("player-not-found"));
            return;
        }

        // Here target cannot be null, because the check above lets a null target through only for
        // shift-right; adding an existing favorite is silently ignored.
        if (event.isShiftClick() && event.isLeftClick()) {
            if (!favorites.isFavorite(player.getUniqueId(), targetId)) {
                favorites.add(player.getUniqueId(), targetId);
                player.sendMessage(manager.message("favorite-added").replace("%player%", target.getName()));
            }
            return;
        }

        if (event.isShiftClick() && event.isRightClick()) {
            if (favorites.isFavorite(player.getUniqueId(), targetId)) {
                favorites.remove(player.getUniqueId(), targetId);
                // The name comes from the skull owner, because target may be null here.
                player.sendMessage(manager.message("favorite-removed").replace("%player%", meta.getOwningPlayer().getName()));
            }
            return;
        }

        // Any other click, such as a plain left or right click, asks TpaManager to send a request,
        // which runs its own self, cooldown and pending checks.
        manager.sendRequest(player, target);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // Drags can spread items over several slots without a click event, so they are blocked
        // separately.
        if (event.getView().getTopInventory().getHolder() instanceof MenuHolder) event.setCancelled(true);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Both are cleared so that no search or request outlives the player's session.
        tpaMenu.cancelSearch(event.getPlayer().getUniqueId());
        manager.handleQuit(event.getPlayer().getUniqueId());
    }
}
