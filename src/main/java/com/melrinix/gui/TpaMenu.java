/*
 * Builds a paged selector of every online player, sorted by name ignoring case, and marks the
 * viewer's favorites with a star. Each open reads the size, title, slots and materials from the
 * "menu" config section. The inventory is covered with filler, heads fill slots 0 onward, and the
 * bottom buttons are placed last. The class also holds chat-search state: startSearch marks the
 * viewer and closes the menu, and handleSearch clears the mark, resolves the typed name and passes
 * the match to the manager's sendRequest.
 */
package com.melrinix.gui;

import com.melrinix.manager.TpaManager;
import com.melrinix.storage.FavoritesStorage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Paginated player selector. Slot numbers, materials and the title are configurable.
 */
public final class TpaMenu {

    private final JavaPlugin plugin;
    private final TpaManager manager;
    private final FavoritesStorage favorites;
    /**
     * Holds the viewers whose next chat line is read as a player name. A concurrent set lets it be
     * read and changed from more than one thread without extra locking.
     */
    private final Set<UUID> searching = ConcurrentHashMap.newKeySet();

    public TpaMenu(JavaPlugin plugin, TpaManager manager, FavoritesStorage favorites) {
        this.plugin = plugin;
        this.manager = manager;
        this.favorites = favorites;
    }

    public void open(Player player, int requestedPage) {
        int size = plugin.getConfig().getInt("menu.size", 54);
        int playerSlots = plugin.getConfig().getInt("menu.player-slots", 45);
        int page = Math.max(0, requestedPage);

        // The online collection is copied into a list so it can be sorted.
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        // With case ignored, "alice" sorts before "Bob", whereas plain String order would put
        // every uppercase initial first.
        players.sort(Comparator.comparing(Player::getName, String.CASE_INSENSITIVE_ORDER));

        // For example, 100 players with 45 slots give ceil(100/45) = 3 pages, and an empty server
        // still gives 1 page.
        int pages = Math.max(1, (int) Math.ceil((double) players.size() / playerSlots));
        // A page past the end, such as after players leave, is clamped to the last page.
        page = Math.min(page, pages - 1);

        MenuHolder holder = new MenuHolder(MenuHolder.Type.PLAYERS, player.getUniqueId(), page);
        Inventory inventory = Bukkit.createInventory(holder, size,
                ItemFactory.color(plugin.getConfig().getString("menu.title", "&8Teleport to a player")));
        holder.inventory(inventory);

        fill(inventory, "filler-material");

        // Page 2 with 45 slots shows list entries 90 to 134, placed from slot 0.
        int start = page * playerSlots;
        int end = Math.min(start + playerSlots, players.size());
        for (int index = start; index < end; index++) {
            Player target = players.get(index);
            // The star depends on the viewer's own favorites, so two viewers can see the same
            // player marked differently.
            inventory.setItem(index - start, playerHead(target, favorites.isFavorite(player.getUniqueId(), target.getUniqueId())));
        }

        // The defaults all fall in the bottom row of a 54-slot inventory (slots 45 to 53), and
        // slots 46, 47, 48 and 52 keep the filler.
        int previous = plugin.getConfig().getInt("menu.previous-slot", 45);
        int search = plugin.getConfig().getInt("menu.search-slot", 49);
        int fav = plugin.getConfig().getInt("menu.favorites-slot", 50);
        int refresh = plugin.getConfig().getInt("menu.refresh-slot", 51);
        int next = plugin.getConfig().getInt("menu.next-slot", 53);

        // On page 0 this slot becomes a Close button with its own material; on later pages it is
        // Previous. Both carry a page line such as "Page 1 / 3".
        inventory.setItem(previous, ItemFactory.simple(page == 0 ? material("close-material", Material.BARRIER) : material("previous-material", Material.ARROW),
                page == 0 ? "&cClose" : "&ePrevious Page", "&7Page " + (page + 1) + " / " + pages));
        inventory.setItem(search, ItemFactory.simple(material("search-material", Material.COMPASS),
                "&bSearch Player", "&7Find an online player by name."));
        inventory.setItem(fav, ItemFactory.simple(material("favorites-material", Material.NETHER_STAR),
                "&eFavorites", "&7Open your saved players."));
        inventory.setItem(refresh, ItemFactory.simple(material("refresh-material", Material.LIME_DYE),
                "&aRefresh", "&7Refresh the online player list."));
        // The next button is always placed; on the last page only its label changes to dimmed
        // text.
        inventory.setItem(next, ItemFactory.simple(material("next-material", Material.ARROW),
                page + 1 < pages ? "&eNext Page" : "&7No Next Page", "&7Page " + (page + 1) + " / " + pages));

        player.openInventory(inventory);
    }

    private ItemStack playerHead(Player target, boolean favorite) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        if (meta != null) {
            meta.setOwningPlayer(target);
            // Favorites get a yellow star before the name, and others are shown in plain white.
            meta.setDisplayName(ItemFactory.color((favorite ? "&e★ " : "&f") + target.getName()));
            meta.setLore(List.of(
                    ItemFactory.color("&7Left Click &f→ &bSend TPA"),
                    ItemFactory.color("&7Shift + Left Click &f→ &eAdd Favorite"),
                    ItemFactory.color("&7Shift + Right Click &f→ &cRemove Favorite")));
            head.setItemMeta(meta);
        }
        return head;
    }

    /**
     * The inventory is closed so the player can type the name in chat, and the prompt text comes
     * from the manager's messages.
     */
    public void startSearch(Player player) {
        searching.add(player.getUniqueId());
        player.closeInventory();
        player.sendMessage(manager.message("search-prompt"));
    }

    public boolean isSearching(UUID player) { return searching.contains(player); }
    public void cancelSearch(UUID player) { searching.remove(player); }

    public void handleSearch(Player player, String input) {
        // Removing the mark first means every outcome (cancel, no match or a sent request) ends
        // search mode, so the player's next chat line is treated normally.
        searching.remove(player.getUniqueId());
        // "cancel" in any letter case stops the search without looking anyone up.
        if (input.equalsIgnoreCase("cancel")) {
            player.sendMessage(manager.message("search-cancelled"));
            return;
        }
        // Only a whole-name match counts, with case ignored: "steve" finds Steve, but "ste" finds
        // nobody.
        Player target = Bukkit.getOnlinePlayers().stream()
                .filter(p -> p.getName().equalsIgnoreCase(input))
                .findFirst().orElse(null);
        if (target == null) {
            player.sendMessage(manager.message("search-not-found"));
            return;
        }
        manager.sendRequest(player, target);
    }

    private void fill(Inventory inventory, String key) {
        Material material = material(key, Material.BLACK_STAINED_GLASS_PANE);
        ItemStack filler = ItemFactory.simple(material, " ");
        for (int i = 0; i < inventory.getSize(); i++) inventory.setItem(i, filler);
    }

    /**
     * Same lookup as in the favorites menu, but under "menu." keys: the name is upper-cased and
     * matched against the Material enum, and an unknown name gives the fallback.
     */
    private Material material(String key, Material fallback) {
        String raw = plugin.getConfig().getString("menu." + key, fallback.name());
        try { return Material.valueOf(raw.toUpperCase()); }
        catch (IllegalArgumentException ignored) { return fallback; }
    }
}
