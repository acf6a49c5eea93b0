/*
 * Turns a player's /tpa, /tpaaccept or /tpareject line into one TpaManager call, or opens the
 * player menu, and completes the first argument from online player names. A console sender gets
 * the players-only message. When args[0] names nobody online, player-not-found is sent and nothing
 * else happens.
 */
package com.melrinix.command;

import com.melrinix.gui.TpaMenu;
import com.melrinix.manager.TpaManager;

import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Executor of /tpa and of its aliases /tpaaccept and /tpareject, which the request buttons run;
 * the typed label tells them apart.
 */
public final class TpaCommand implements CommandExecutor, TabCompleter {
    private final TpaManager manager;
    private final TpaMenu menu;

    public TpaCommand(JavaPlugin plugin, TpaManager manager, TpaMenu menu) {
        this.manager = manager;
        this.menu = menu;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(manager.message("players-only"));
            return true;
        }
        // endsWith also matches the namespaced form, e.g. /melrinix:tpaaccept.
        String action = label.toLowerCase(Locale.ROOT);
        // A plain /tpa leaves both flags false; /tpaaccept sets only accept, and /tpareject sets
        // only reject.
        boolean accept = action.endsWith("tpaaccept");
        boolean reject = action.endsWith("tpareject");
        if (args.length == 0) {
            // Accept and reject need the requester's name; false shows the usage.
            if (accept || reject) return false;
            menu.open(player, 0);
            return true;
        }
        // Only args[0] is read, and any later words are ignored. A partial name such as Bo matches
        // no one.
        Player other = Bukkit.getPlayerExact(args[0]);
        if (other == null) player.sendMessage(manager.message("player-not-found"));
        else if (accept) manager.accept(player, other);
        else if (reject) manager.deny(player, other);
        else manager.sendRequest(player, other);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed; every later word gets no suggestions.
        if (args.length != 1) return List.of();
        String typed = args[0].toLowerCase(Locale.ROOT);
        // This is a case-insensitive prefix match in online-player order: typing b gives Bob and
        // bert but not Carl, and an empty word matches every name.
        return Bukkit.getOnlinePlayers().stream().map(Player::getName)
                .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(typed)).toList();
    }
}
