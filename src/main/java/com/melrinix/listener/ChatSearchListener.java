package com.melrinix.listener;

import com.melrinix.gui.TpaMenu;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reads the next chat line of a player who pressed Search as the name to look for.
 */
public final class ChatSearchListener implements Listener {
    private final JavaPlugin plugin;
    private final TpaMenu tpaMenu;

    public ChatSearchListener(JavaPlugin plugin, TpaMenu tpaMenu) {
        this.plugin = plugin;
        this.tpaMenu = tpaMenu;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // Players who are not searching chat as usual; their message is left untouched.
        if (!tpaMenu.isSearching(player.getUniqueId())) return;
        // Cancelled so the searched name is not shown to other players.
        event.setCancelled(true);
        String input = event.getMessage().trim();
        // Chat arrives off the main thread; the search reaches Bukkit and TpaManager, so it runs on
        // the next tick instead.
        plugin.getServer().getScheduler().runTask(plugin, () -> tpaMenu.handleSearch(player, input));
    }
}
