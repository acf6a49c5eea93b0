// Stand-in for the Paper server: an online player, who prints what they are sent.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public final class Player implements HumanEntity, OfflinePlayer, CommandSender, Audience {
    private final Server server;
    private final String name;
    private final UUID id;
    // While no menu is open, the top of the player's view is their own crafting grid.
    private final Inventory crafting = new Inventory(null, 5, "Crafting");
    private InventoryView view = new InventoryView(this, crafting);
    private Location location;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
        // The offline-mode id, so the same name has the same id after a restart.
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    public boolean isOnline() {
        return server.getPlayer(id) == this;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /** The console's move: the player walks there, which is no teleport. */
    public void moveTo(Location to) {
        location = to;
    }

    public boolean teleport(Location to) {
        location = to.clone();
        // Always succeeds here; Paper can refuse when the teleport event is cancelled.
        print("teleported to " + location);
        return true;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Always false here; Paper checks the player's permissions and op status.
        return false;
    }

    @Override
    public void sendMessage(String message) {
        print(message);
    }

    /** Prints the legacy text, then the command that each clickable part runs. */
    @Override
    public void sendMessage(Component message) {
        StringBuilder text = new StringBuilder(LegacyComponentSerializer.legacySection().serialize(message));
        clicks(message, text);
        print(text.toString());
    }

    private static void clicks(Component component, StringBuilder text) {
        if (component.clickEvent() != null) text.append(" (click: ").append(component.clickEvent().value()).append(')');
        component.children().forEach(child -> clicks(child, text));
    }

    @Override
    public void sendActionBar(Component message) {
        print("action bar: " + LegacyComponentSerializer.legacySection().serialize(message));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Only the sound is printed; location, volume and pitch are ignored.
        print("sound " + sound);
    }

    public InventoryView getOpenInventory() {
        return view;
    }

    /** Prints the title and each slot whose item has a name that is not blank. */
    public InventoryView openInventory(Inventory inventory) {
        view = new InventoryView(this, inventory);
        print("menu opened: " + inventory.title());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            ItemMeta meta = item == null ? null : item.getItemMeta();
            if (meta == null || meta.getDisplayName() == null || meta.getDisplayName().isBlank()) continue;
            String owner = meta instanceof SkullMeta skull && skull.getOwningPlayer() != null ? " (" + skull.getOwningPlayer().getName() + ")" : "";
            print("  " + slot + " " + item.getType() + " " + meta.getDisplayName() + owner);
        }
        return view;
    }

    public void closeInventory() {
        if (view.getTopInventory() != crafting) print("menu closed");
        view = new InventoryView(this, crafting);
    }

    private void print(String text) {
        server.print(name, text);
    }
}
