/*
 * Sets up the plugin when the server enables it and tears it down on disable. The config defaults
 * are written and the stored favorites are loaded first, because the manager and both menus are
 * built on them. The /tpa and /tpareload commands are then wired, and the menu and chat-search
 * listeners are registered with the server. On disable, the manager is shut down before the
 * favorites are saved. The accessors return the shared instances that were built in onEnable.
 */
package com.melrinix;

import com.melrinix.command.TpaCommand;
import com.melrinix.gui.FavoritesMenu;
import com.melrinix.gui.ItemFactory;
import com.melrinix.gui.TpaMenu;
import com.melrinix.listener.ChatSearchListener;
import com.melrinix.listener.MenuListener;
import com.melrinix.manager.TpaManager;
import com.melrinix.storage.FavoritesStorage;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class MelriNix extends JavaPlugin {

    private FavoritesStorage favoritesStorage;
    private TpaManager tpaManager;
    private TpaMenu tpaMenu;
    private FavoritesMenu favoritesMenu;

    @Override
    public void onEnable() {
        // Copies the bundled config.yml only when none exists yet, so a server owner's edited
        // values are kept.
        saveDefaultConfig();

        this.favoritesStorage = new FavoritesStorage(this);
        // Loading here, before the manager and menus are built, means they see the saved favorites
        // from the first open.
        this.favoritesStorage.load();

        this.tpaManager = new TpaManager(this, favoritesStorage);
        this.tpaMenu = new TpaMenu(this, tpaManager, favoritesStorage);
        this.favoritesMenu = new FavoritesMenu(this, tpaManager, favoritesStorage);

        TpaCommand tpaCommand = new TpaCommand(this, tpaManager, tpaMenu);
        PluginCommand tpaPluginCommand = getCommand("tpa");
        // getCommand returns null for a command not declared in plugin.yml, so the wiring is
        // skipped instead of failing the whole enable.
        if (tpaPluginCommand != null) {
            tpaPluginCommand.setExecutor(tpaCommand);
            tpaPluginCommand.setTabCompleter(tpaCommand);
        }

        PluginCommand reloadCommand = getCommand("tpareload");
        if (reloadCommand != null) {
            reloadCommand.setExecutor((sender, command, label, args) -> {
                // Senders without the admin permission get the configured no-permission message,
                // and the config is left as it was.
                if (!sender.hasPermission("melrinix.admin")) {
                    sender.sendMessage(tpaManager.message("no-permission"));
                    return true;
                }
                // Both menus read getConfig on every open, so new titles, sizes and slots apply
                // the next time a menu is opened.
                reloadConfig();
                sender.sendMessage(tpaManager.prefix() + ItemFactory.color("&aConfiguration reloaded."));
                return true;
            });
        }

        getServer().getPluginManager().registerEvents(
                new MenuListener(this, tpaManager, tpaMenu, favoritesMenu, favoritesStorage), this);
        getServer().getPluginManager().registerEvents(new ChatSearchListener(this, tpaMenu), this);
    }

    @Override
    public void onDisable() {
        // These fields can still be null if onEnable stopped partway, so each shutdown step is
        // guarded.
        if (tpaManager != null) {
            tpaManager.shutdown();
        }
        if (favoritesStorage != null) {
            favoritesStorage.save();
        }
    }

    public FavoritesStorage favorites() { return favoritesStorage; }
    public TpaManager tpaManager() { return tpaManager; }
    public TpaMenu tpaMenu() { return tpaMenu; }
    public FavoritesMenu favoritesMenu() { return favoritesMenu; }
}
