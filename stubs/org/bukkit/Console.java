// Stand-in for the Paper server: its console, which starts the plug-in here and reads one action a
// line from standard input until "stop" or the end of input (the README lists the actions).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public final class Console {
    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Server server = new Server(new File("."), out);
        server.load();
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                if (!console.run(line)) break;
            } catch (RuntimeException e) {
                out.println("error: " + e);
            }
        }
        server.stop();
    }

    /** Runs one action, then one tick; false on stop. */
    public boolean run(String line) throws InterruptedException {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "" -> { }
            case "stop" -> {
                return false;
            }
            case "join" -> server.join(words[1]);
            case "quit" -> server.quit(player(words[1]));
            case "move" -> {
                Player player = player(words[1]);
                int at = words.length - 3;
                World world = at == 3 ? server.world(words[2]) : player.getWorld();
                player.moveTo(new Location(world, Double.parseDouble(words[at]), Double.parseDouble(words[at + 1]), Double.parseDouble(words[at + 2])));
            }
            // Ticks advance only here and after each action, unlike a live server, which ticks 20
            // times a second on its own. For example, wait 1.2 gives 24 ticks of 50 ms.
            case "wait" -> {
                for (long ticks = Math.round(Double.parseDouble(words[1]) * 20); ticks > 0; ticks--) {
                    Thread.sleep(50L);
                    server.getScheduler().tick();
                }
            }
            default -> {
                if (words[0].startsWith("/")) server.dispatch(server.console(), line.trim());
                else act(player(words[0]), words, line);
            }
        }
        server.getScheduler().tick();
        return true;
    }

    private void act(Player player, String[] words, String line) {
        String name = player.getName();
        switch (words[1]) {
            case "tab" -> server.print(name, "completions: " + String.join(", ", server.complete(player, line.substring(line.indexOf('/')))));
            case "chat" -> {
                String text = line.trim().split("\\s+", 3)[2];
                // The chat event is called on this thread, not asynchronously as on Paper. A task
                // the listener schedules therefore runs at the tick that ends this run call.
                if (server.getPluginManager().callEvent(new AsyncPlayerChatEvent(player, text)).isCancelled()) return;
                for (Player other : server.getOnlinePlayers()) server.print(other.getName(), "<" + name + "> " + text);
            }
            case "click" -> {
                ClickType type = ClickType.valueOf(words.length > 3 ? words[3].toUpperCase().replace('-', '_') : "LEFT");
                InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), Integer.parseInt(words[2]), type);
                server.print(name, "click " + words[2] + (server.getPluginManager().callEvent(event).isCancelled() ? " cancelled" : " allowed"));
            }
            case "drag" -> {
                InventoryDragEvent event = new InventoryDragEvent(player.getOpenInventory());
                server.print(name, "drag " + (server.getPluginManager().callEvent(event).isCancelled() ? "cancelled" : "allowed"));
            }
            default -> {
                if (!words[1].startsWith("/")) throw new IllegalArgumentException("unknown action: " + words[1]);
                server.dispatch(player, line.substring(line.indexOf('/')).trim());
            }
        }
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }
}
