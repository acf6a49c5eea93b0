package com.melrinix.storage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Favorites per owner, kept in memory and written to favorites.yml as one list of UUIDs per owner.
 * Only the main thread reads and changes them.
 */
public final class FavoritesStorage {

    private final JavaPlugin plugin;
    // Linked sets keep favorites in the order they were added, which is the favorites menu order.
    private final Map<UUID, Set<UUID>> favorites = new HashMap<>();

    public FavoritesStorage(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Replaces what is in memory with the file's contents; a missing file loads as empty, so no
     * one has favorites.
     */
    public void load() {
        favorites.clear();
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file());
        for (String owner : yaml.getKeys(false)) {
            Set<UUID> targets = new LinkedHashSet<>();
            // A string that is not a UUID throws and ends the load, keeping only the owners read
            // before it.
            for (String target : yaml.getStringList(owner)) targets.add(UUID.fromString(target));
            favorites.put(UUID.fromString(owner), targets);
        }
    }

    /**
     * Writes every owner anew, an emptied set as an empty list; a failed write is only logged, and
     * memory keeps the favorites.
     */
    public void save() {
        YamlConfiguration yaml = new YamlConfiguration();
        favorites.forEach((owner, targets) -> yaml.set(owner.toString(), targets.stream().map(UUID::toString).toList()));
        try {
            yaml.save(file());
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save favorites.yml: " + e.getMessage());
        }
    }

    public List<UUID> get(UUID owner) {
        // A copy in the order added, so changing it leaves storage alone; an unknown owner gives
        // an empty list.
        return List.copyOf(favorites.getOrDefault(owner, Set.of()));
    }

    public boolean isFavorite(UUID owner, UUID target) {
        return favorites.getOrDefault(owner, Set.of()).contains(target);
    }

    public void add(UUID owner, UUID target) {
        // Adding a target already present keeps its first place in the order.
        favorites.computeIfAbsent(owner, key -> new LinkedHashSet<>()).add(target);
    }

    public void remove(UUID owner, UUID target) {
        Set<UUID> targets = favorites.get(owner);
        if (targets != null) targets.remove(target);
    }

    private File file() {
        return new File(plugin.getDataFolder(), "favorites.yml");
    }
}
