/*
 * Keeps TPA state in three maps keyed by requester UUID: pending requests, send cooldowns and
 * accepted warmups. A repeating task started by the constructor advances all three every tick.
 * sendRequest records a request and starts the cooldown. accept turns the request into a warmup,
 * which the tick finishes by teleporting the requester to the target's current location, or
 * cancels if either player leaves or the requester moves. deny and handleQuit drop entries,
 * messages and sounds come from plugin config with fallbacks, and shutdown cancels the task and
 * clears every map.
 */
package com.melrinix.manager;

import com.melrinix.model.TpaRequest;
import com.melrinix.model.Warmup;
import com.melrinix.storage.FavoritesStorage;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class TpaManager {
    private final JavaPlugin plugin;
    private final FavoritesStorage favorites;
    /**
     * Keying by requester allows at most one outgoing request per player, while one target can
     * hold several incoming requests.
     */
    private final Map<UUID, TpaRequest> requestsByRequester = new ConcurrentHashMap<>();
    /**
     * Values are epoch milliseconds at which the requester may send again.
     */
    private final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();
    private final Map<UUID, Warmup> warmups = new ConcurrentHashMap<>();
    private BukkitTask centralTask;

    public TpaManager(JavaPlugin plugin, FavoritesStorage favorites) {
        this.plugin = plugin;
        this.favorites = favorites;
        startCentralTask();
    }

    private void startCentralTask() {
        // An initial delay of 1 tick and a period of 1 tick run tick on the main server thread on
        // every server tick until shutdown cancels it.
        centralTask = plugin.getServer().getScheduler().runTaskTimer(plugin, this::tick, 1L, 1L);
    }

    private void tick() {
        long now = System.currentTimeMillis();
        // Iterating a snapshot array lets expired entries be removed from the map during the loop.
        for (TpaRequest request : requestsByRequester.values().toArray(new TpaRequest[0])) {
            if (request.expiresAt() <= now) {
                requestsByRequester.remove(request.requester());
                Player requester = Bukkit.getPlayer(request.requester());
                Player target = Bukkit.getPlayer(request.target());
                // The literal "player" fills the placeholder when the other side is already
                // offline.
                if (requester != null) send(requester, "request-expired", Map.of("player", target != null ? target.getName() : "player"));
                if (target != null) send(target, "request-expired-target", Map.of("player", requester != null ? requester.getName() : "player"));
            }
        }

        // sendRequest compares times itself, so this pruning only keeps the map from growing.
        cooldowns.entrySet().removeIf(entry -> entry.getValue() <= now);

        for (Warmup warmup : new ArrayList<>(warmups.values())) {
            Player requester = Bukkit.getPlayer(warmup.requester());
            Player target = Bukkit.getPlayer(warmup.target());
            if (requester == null || target == null) {
                if (requester != null) {
                    send(requester, "teleport-cancelled-target-left", Map.of());
                    requester.playSound(requester.getLocation(), sound("cancelled", Sound.BLOCK_NOTE_BLOCK_BASS), 0.8f, 0.8f);
                }
                // The two-argument remove deletes the entry only while it still maps to this same
                // Warmup, so a replacement stored under the requester is left in place.
                warmups.remove(warmup.requester(), warmup);
                continue;
            }

            if (plugin.getConfig().getBoolean("teleport.cancel-on-move", true)) {
                double threshold = plugin.getConfig().getDouble("teleport.movement-threshold", 0.01D);
                // The world is compared first because Location.distanceSquared throws for
                // locations in different worlds; comparing squared distances avoids a square root,
                // so the default 0.01 becomes a limit of 0.0001.
                if (requester.getWorld() != warmup.start().getWorld() || requester.getLocation().distanceSquared(warmup.start()) > threshold * threshold) {
                    send(requester, "teleport-cancelled", Map.of());
                    requester.playSound(requester.getLocation(), sound("cancelled", Sound.BLOCK_NOTE_BLOCK_BASS), 0.8f, 0.8f);
                    warmups.remove(warmup.requester(), warmup);
                    continue;
                }
            }

            long remainingMs = warmup.endAt() - now;
            if (remainingMs <= 0L) {
                // The destination is taken when the warmup ends, not when the request was
                // accepted, so the requester follows a target that moved.
                Location destination = target.getLocation().clone();
                boolean success = requester.teleport(destination);
                // A failed teleport sends no message, but the warmup is still removed below.
                if (success) {
                    send(requester, "teleport-success", Map.of("player", target.getName()));
                    requester.playSound(requester.getLocation(), sound("teleport", Sound.ENTITY_ENDERMAN_TELEPORT), 1.0f, 1.0f);
                }
                warmups.remove(warmup.requester(), warmup);
                continue;
            }

            // Rounding up shows 5 for 4200 ms and 1 for 1 ms; because accept stores -1 as
            // lastShownSecond, the first tick always shows a value, and later ticks show one only
            // when the second changes.
            int seconds = (int) Math.ceil(remainingMs / 1000.0D);
            if (seconds != warmup.lastShownSecond()) {
                warmup.lastShownSecond(seconds);
                if (plugin.getConfig().getBoolean("countdown.enabled", true)) {
                    String actionbar = plugin.getConfig().getString("countdown.actionbar", "&bTeleporting in &f%seconds%&b...").replace("%seconds%", String.valueOf(seconds));
                    requester.sendActionBar(LegacyComponentSerializer.legacyAmpersand().deserialize(actionbar));
                }
                if (plugin.getConfig().getBoolean("sounds.countdown", true)) {
                    requester.playSound(requester.getLocation(), sound("countdown", Sound.UI_BUTTON_CLICK), 0.7f, 1.0f);
                }
            }
        }
    }

    /**
     * Checks run in order: self, offline target, cooldown, then an already pending request; the
     * first failure sends its message and returns false.
     */
    public boolean sendRequest(Player requester, Player target) {
        if (requester.getUniqueId().equals(target.getUniqueId())) {
            send(requester, "cannot-self", Map.of());
            return false;
        }
        if (!target.isOnline()) {
            send(requester, "player-not-found", Map.of());
            return false;
        }

        long now = System.currentTimeMillis();
        long ready = cooldowns.getOrDefault(requester.getUniqueId(), 0L);
        if (ready > now) {
            // The floor of 1 means the message never says 0 seconds; for example, 9001 ms left
            // shows 10.
            long seconds = Math.max(1L, (long) Math.ceil((ready - now) / 1000.0D));
            send(requester, "cooldown", Map.of("seconds", String.valueOf(seconds)));
            return false;
        }

        if (requestsByRequester.containsKey(requester.getUniqueId())) {
            send(requester, "already-pending", Map.of());
            return false;
        }

        long timeout = plugin.getConfig().getLong("teleport.request-timeout-seconds", 30L);
        // With the default 30-second timeout, the request expires at now + 30000 ms. The cooldown
        // starts when the request is sent, so another request is blocked for 10 seconds by default
        // even after an accept or deny.
        TpaRequest request = new TpaRequest(requester.getUniqueId(), target.getUniqueId(), now + timeout * 1000L);
        requestsByRequester.put(requester.getUniqueId(), request);
        cooldowns.put(requester.getUniqueId(), now + plugin.getConfig().getLong("cooldown.send-request-seconds", 10L) * 1000L);

        send(requester, "request-sent", Map.of("player", target.getName()));
        sendRequestMessage(target, requester);
        playConfiguredSound(requester, "request-sent", Sound.ENTITY_EXPERIENCE_ORB_PICKUP);
        playConfiguredSound(target, "request-received", Sound.BLOCK_NOTE_BLOCK_PLING);
        return true;
    }

    private void sendRequestMessage(Player target, Player requester) {
        // The colored legacy string is wrapped as plain component text; the buttons below use
        // Adventure colors instead.
        Component message = Component.text(color(messageRaw("request-received").replace("%player%", requester.getName())));
        // Clicking runs /tpaaccept or /tpareject with the requester's name, as if the target had
        // typed it.
        Component accept = Component.text("[ Accept ]", NamedTextColor.GREEN)
            .clickEvent(ClickEvent.runCommand("/tpaaccept " + requester.getName()))
            .hoverEvent(HoverEvent.showText(Component.text("Accept this TPA request")));
        Component deny = Component.text("[ Deny ]", NamedTextColor.RED)
            .clickEvent(ClickEvent.runCommand("/tpareject " + requester.getName()))
            .hoverEvent(HoverEvent.showText(Component.text("Deny this TPA request")));
        target.sendMessage(message);
        target.sendMessage(accept.append(Component.text(" ")).append(deny));
    }

    public boolean accept(Player target, Player requester) {
        TpaRequest request = requestsByRequester.get(requester.getUniqueId());
        // The request must exist and must name this target, so accepting a request that was made
        // to someone else fails.
        if (request == null || !request.target().equals(target.getUniqueId())) {
            send(target, "no-request", Map.of());
            return false;
        }
        // The request is removed before the online check, so a request from an offline requester
        // is used up without starting a warmup.
        requestsByRequester.remove(requester.getUniqueId());
        if (!requester.isOnline()) return false;
        // A warmup of at least 1 second is enforced even if the config gives 0 or a negative
        // value.
        int seconds = Math.max(1, plugin.getConfig().getInt("teleport.warmup-seconds", 5));
        warmups.put(requester.getUniqueId(), new Warmup(requester.getUniqueId(), target.getUniqueId(), requester.getLocation().clone(), System.currentTimeMillis() + seconds * 1000L, -1));
        send(target, "accepted", Map.of("player", requester.getName(), "seconds", String.valueOf(seconds)));
        // Both players get the same "accepted" message, each with the other's name as %player%.
        send(requester, "accepted", Map.of("player", target.getName(), "seconds", String.valueOf(seconds)));
        return true;
    }

    public boolean deny(Player target, Player requester) {
        TpaRequest request = requestsByRequester.get(requester.getUniqueId());
        if (request == null || !request.target().equals(target.getUniqueId())) {
            send(target, "no-request", Map.of());
            return false;
        }
        requestsByRequester.remove(requester.getUniqueId());
        send(target, "request-denied-target", Map.of("player", requester.getName()));
        send(requester, "request-denied", Map.of("player", target.getName()));
        playConfiguredSound(requester, "denied", Sound.BLOCK_NOTE_BLOCK_BASS);
        return true;
    }

    /**
     * A quitting player's state is dropped both as a requester, by key, and as a target, by
     * scanning values.
     */
    public void handleQuit(UUID playerId) {
        requestsByRequester.remove(playerId);
        warmups.remove(playerId);
        requestsByRequester.entrySet().removeIf(entry -> entry.getValue().target().equals(playerId));
        warmups.entrySet().removeIf(entry -> entry.getValue().target().equals(playerId));
    }

    public boolean hasPendingRequest(UUID requester) {
        return requestsByRequester.containsKey(requester);
    }

    public String message(String key) {
        return prefix() + messageRaw(key);
    }

    public String prefix() {
        return color(plugin.getConfig().getString("messages.prefix", "&8[&bMelriNix&8] &r"));
    }

    private String messageRaw(String key) {
        // A message key missing from config falls back to the key text itself, so unknown keys
        // still print something.
        return color(plugin.getConfig().getString("messages." + key, key));
    }

    private void send(Player player, String key, Map<String, String> replacements) {
        String text = messageRaw(key);
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            // Placeholders take the form %name%; for example, the key "seconds" replaces
            // %seconds%.
            text = text.replace("%" + entry.getKey() + "%", entry.getValue());
        }
        player.sendMessage(prefix() + text);
    }

    private void playConfiguredSound(Player player, String key, Sound fallback) {
        if (!plugin.getConfig().getBoolean("sounds." + key, true)) return;
        player.playSound(player.getLocation(), sound(key, fallback), 1.0f, 1.0f);
    }

    private Sound sound(String key, Sound fallback) {
        // Sound names are matched case-insensitively, and a name that is not a Sound constant
        // falls back to the given default.
        String raw = plugin.getConfig().getString("sounds." + key, fallback.name());
        try {
            return Sound.valueOf(raw.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    private String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Cancelling the task stops all ticking; pending requests and warmups are then dropped with no
     * message to the players.
     */
    public void shutdown() {
        if (centralTask != null) centralTask.cancel();
        requestsByRequester.clear();
        warmups.clear();
        cooldowns.clear();
    }
}
