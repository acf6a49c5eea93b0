/*
 * Starts a fresh server in a temporary folder before each test, feeds it console lines such as
 * "join Alice" or "Alice click 1 shift-left", and checks the printed text, where each line starts
 * with the receiver's name in brackets. Each test stops the server afterwards, which disables the
 * plug-in. Some tests set config values through plugin.getConfig() before the commands that depend
 * on them. Helpers build an expected prefixed message and read the lore of an item in a player's
 * open menu.
 */
package com.melrinix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.bukkit.Console;
import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Drives the plug-in through the stand-in server's console, as a user does: one test a feature,
 * then the rules those features rest on.
 */
final class MelriNixTest {
    /**
     * JUnit gives each test a new empty folder, so config.yml and favorites.yml never carry over
     * between tests. Only favoritesSurviveRestart reuses one within a single test.
     */
    @TempDir
    File folder;
    /**
     * Collects all printed output; run() clears it so each call returns only its own lines.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;
    private JavaPlugin plugin;
    private Console console;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
        // Loading enables the plug-in, so its commands and listeners are bound before any test
        // line runs.
        plugin = server.load();
        console = new Console(server);
    }

    @AfterEach
    void stop() {
        // In favoritesSurviveRestart, start() has already replaced server, so this stops the
        // second server. Server.stop also does nothing on a server that was stopped in the test
        // body.
        server.stop();
    }

    /** Runs console lines and returns what they printed. */
    private String run(String... lines) throws InterruptedException {
        // Dropping earlier output lets a repeated command be checked without the first one's
        // messages, as in rejectTellsBothOnce.
        out.reset();
        // Each console.run also ticks the scheduler once, so a task scheduled by one line, such as
        // the chat search, runs before the next line.
        for (String line : lines) console.run(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void assertHas(String printed, String... parts) {
        // The message supplier is lazy, so the full output goes into the failure text only when a
        // part is missing.
        for (String part : parts) assertTrue(printed.contains(part), () -> "missing " + part + " in\n" + printed);
    }

    /** A prefixed message as the player sees it. */
    private static String said(String player, String text) {
        // Example: said("Bob", "§aHi") gives "[Bob] §8[§bMelriNix§8] §r§aHi".
        return "[" + player + "] §8[§bMelriNix§8] §r" + text;
    }

    private String lore(String player, int slot) {
        // Reads from the top inventory of the player's open view, which is the plug-in's menu, and
        // returns the lore list's toString, such as [§7Page 1 / 1].
        return server.getPlayerExact(player).getOpenInventory().getTopInventory().getItem(slot).getItemMeta().getLore().toString();
    }

    // The features.

    @Test
    void startBindsCommandsAndListenersAndStopSavesFavorites() throws Exception {
        Path data = folder.toPath().resolve("plugins/MelriNix");
        assertTrue(Files.exists(data.resolve("config.yml")));
        // Slot 1 is Bob's head because the menu lists Alice then Bob. /tpareload typed without a
        // player runs as the console, whose reply is printed under [console].
        assertHas(run("join Alice", "join Bob", "Alice /tpa", "Alice drag 1", "Alice click 1 shift-left", "/tpareload"),
                "[Alice] menu opened", "[Alice] drag cancelled", said("Alice", "§aBob added to favorites."), "[console]");
        // Stopping disables the plug-in, and Bob's UUID must then be in favorites.yml; the later
        // @AfterEach stop does nothing more.
        server.stop();
        assertHas(Files.readString(data.resolve("favorites.yml")), server.getPlayerExact("Bob").getUniqueId().toString());
    }

    @Test
    void tpaOpensSortedPlayerMenuWithControls() throws Exception {
        // The players join as Bob, alice, Carl but are listed as alice, Bob, Carl, so the sort
        // ignores case.
        String menu = run("join Bob", "join alice", "join Carl", "alice /tpa");
        // Heads fill from slot 0. Controls sit in the bottom row at 45, 49, 50, 51 and 53, with a
        // grey arrow at 53 when there is no next page.
        assertHas(menu, "menu opened: §8Teleport to a player\n[alice]   0 PLAYER_HEAD §falice (alice)\n[alice]   1 PLAYER_HEAD §fBob (Bob)\n"
                + "[alice]   2 PLAYER_HEAD §fCarl (Carl)\n[alice]   45 BARRIER §cClose\n[alice]   49 COMPASS §bSearch Player\n"
                + "[alice]   50 NETHER_STAR §eFavorites\n[alice]   51 LIME_DYE §aRefresh\n[alice]   53 ARROW §7No Next Page\n");
        // The Close button's lore shows the page, counted from 1.
        assertEquals("[§7Page 1 / 1]", lore("alice", 45));
    }

    @Test
    void tpaNameSendsRequestWithButtons() throws Exception {
        run("join Alice", "join Bob");
        // The name is typed as bob, yet the request reaches Bob because the lookup ignores case.
        // The Accept and Deny parts carry click commands naming the requester.
        assertHas(run("Alice /tpa bob"), said("Alice", "§aRequest sent to Bob."), "[Bob] §bAlice wants to teleport to you.",
                "[ Accept ] §c[ Deny ] (click: /tpaaccept Alice) (click: /tpareject Alice)",
                "[Alice] sound ENTITY_EXPERIENCE_ORB_PICKUP", "[Bob] sound BLOCK_NOTE_BLOCK_PLING");
    }

    @Test
    void acceptCountsDownThenTeleportsToWhereTheTargetStands() throws Exception {
        plugin.getConfig().set("teleport.warmup-seconds", 1);
        run("join Alice", "join Bob", "Alice /tpa Bob");
        assertHas(run("Bob /tpaaccept Alice"), said("Bob", "§aRequest with Alice accepted, teleporting in 1s."),
                said("Alice", "§aRequest with Bob accepted"), "[Alice] action bar: §bTeleporting in §f1§b...");
        // Bob moves during the warmup and Alice lands where Bob now stands, so the destination is
        // read when the warmup ends, not at accept. wait 1.2 runs 24 ticks, which is past the
        // one-second warmup of 20.
        assertHas(run("move Bob 10 64 5", "wait 1.2"), "[Alice] teleported to world 10.0 64.0 5.0", said("Alice", "§aTeleported to Bob."));
    }

    @Test
    void rejectTellsBothOnce() throws Exception {
        run("join Alice", "join Bob", "Alice /tpa Bob");
        assertHas(run("Bob /tpareject Alice"), said("Bob", "§7You denied the request from Alice."), said("Alice", "§cBob denied your request."));
        // The second reject finds no request, which shows the first one removed it.
        assertHas(run("Bob /tpareject Alice"), said("Bob", "§cThat player has not sent you a request."));
    }

    @Test
    void unansweredRequestExpires() throws Exception {
        // With a zero timeout, both expiry messages come back from the same run as the send.
        plugin.getConfig().set("teleport.request-timeout-seconds", 0);
        run("join Alice", "join Bob");
        assertHas(run("Alice /tpa Bob"), said("Alice", "§7Your request to Bob expired."), said("Bob", "§7The request from Alice expired."));
    }

    @Test
    void playerMenuClicksActOnHeadsAndControls() throws Exception {
        run("join Alice", "join Bob", "Alice /tpa");
        // Shift-left on a head adds a favorite, and the click is cancelled so the head stays in
        // the menu.
        assertHas(run("Alice click 1 shift-left"), said("Alice", "§aBob added to favorites."), "[Alice] click 1 cancelled");
        // Slot 51 is Refresh, and the redrawn head now carries the star.
        assertHas(run("Alice click 51"), "[Alice]   1 PLAYER_HEAD §e★ Bob (Bob)");
        assertHas(run("Alice click 1 shift-right", "Alice click 51"), said("Alice", "§cBob removed from favorites."), "[Alice]   1 PLAYER_HEAD §fBob (Bob)");
        // Slot 60 lies past the last menu slot, 53. There a plain click passes, but shift-click
        // and double-click are cancelled.
        assertHas(run("Alice click 60"), "[Alice] click 60 allowed");
        assertHas(run("Alice click 60 shift-left", "Alice click 60 double-click"), "[Alice] click 60 cancelled\n[Alice] click 60 cancelled");
        // Slot 50 opens the favorites menu.
        assertHas(run("Alice click 50"), "[Alice] menu opened: §8Your favorites");
        // In the favorites menu, slot 53 returns to the player menu, where a plain click on Bob's
        // head sends a request.
        assertHas(run("Alice click 53", "Alice click 1"), said("Alice", "§aRequest sent to Bob."));
    }

    @Test
    void searchReadsTheNextChatLineUnseen() throws Exception {
        run("join Alice", "join Bob", "Alice /tpa");
        // Search closes the menu and asks for a name in chat.
        assertHas(run("Alice click 49"), "[Alice] menu closed", said("Alice", "§bType a player name in chat, or cancel."));
        String chat = run("Alice chat BOB");
        // The line is not broadcast because the listener cancelled the chat event.
        assertFalse(chat.contains("<Alice>"));
        // BOB in capitals still finds Bob.
        assertHas(chat, said("Alice", "§aRequest sent to Bob."));
    }

    @Test
    void favoritesMenuListsOnlineFavoritesInOrderAdded() throws Exception {
        // The players are Alice 0, Bob 1, Carl 2 and Dan 3, so favorites are added as Carl, Bob,
        // Dan, and then Dan leaves.
        run("join Alice", "join Bob", "join Carl", "join Dan", "Alice /tpa", "Alice click 2 shift-left", "Alice click 1 shift-left",
                "Alice click 3 shift-left", "quit Dan");
        String menu = run("Alice click 50");
        // Only online favorites show, in the order added: Carl, then Bob, with Dan left out. Slot
        // 45 holds a grey No Previous Page arrow instead of Close.
        assertHas(menu, "[Alice]   0 PLAYER_HEAD §e★ §fCarl (Carl)\n[Alice]   1 PLAYER_HEAD §e★ §fBob (Bob)\n[Alice]   45 ARROW §7No Previous Page");
        // The grey arrow opens no menu.
        assertFalse(run("Alice click 45").contains("menu"));
        // Bob's head is still in the open menu after he quits, and shift-right removes him while
        // offline.
        assertHas(run("quit Bob", "Alice click 1 shift-right"), said("Alice", "§cBob removed from favorites."));
        assertHas(run("Alice click 0"), said("Alice", "§aRequest sent to Carl."));
        assertHas(run("Alice click 53"), "[Alice] menu opened: §8Teleport to a player");
    }

    @Test
    void favoritesSurviveRestart() throws Exception {
        run("join Alice", "join Bob", "Alice /tpa", "Alice click 1 shift-left");
        server.stop();
        // start() builds a new server over the same folder, so the plug-in reads the favorites.yml
        // that the stop just wrote.
        start();
        assertHas(run("join Alice", "join Bob", "Alice /tpa"), "[Alice]   1 PLAYER_HEAD §e★ Bob (Bob)");
    }

    @Test
    void reloadNeedsPermissionAndRereadsConfig() throws Exception {
        // The config is read at its first use, which has to come before the file changes.
        run("join Alice", "Alice /tpa");
        // Only the file changes here; the next lines show the old title is kept until a permitted
        // reload.
        Files.writeString(folder.toPath().resolve("plugins/MelriNix/config.yml"), "menu:\n  title: '&1Pick one'\n", StandardOpenOption.APPEND);
        // Alice lacks the reload permission, so the menu keeps its old title.
        assertHas(run("Alice /tpareload", "Alice /tpa"), said("Alice", "§cYou do not have permission to do that."), "menu opened: §8Teleport");
        // The console has every permission, so its reload picks up the new title.
        assertHas(run("/tpareload", "Alice /tpa"), said("console", "§aConfiguration reloaded."), "[Alice] menu opened: §1Pick one");
    }

    @Test
    void quitDropsSearchRequestsAndWarmupsButKeepsCooldown() throws Exception {
        plugin.getConfig().set("teleport.warmup-seconds", 1);
        // Alice has a pending request to Bob and an open search when she quits and rejoins.
        run("join Alice", "join Bob", "join Carl", "Alice /tpa Bob", "Alice /tpa", "Alice click 49", "quit Alice", "join Alice");
        assertHas(run("Bob /tpaaccept Alice"), said("Bob", "§cThat player has not sent you a request."));
        // Her search ended on quit, so chat is broadcast again.
        assertHas(run("Alice chat hello"), "[Bob] <Alice> hello");
        // The send cooldown from her first request still runs after the rejoin.
        assertHas(run("Alice /tpa Bob"), said("Alice", "§cWait 10s before sending another request."));
        run("Carl /tpa Bob", "quit Bob", "join Bob");
        // A request is also dropped when its target quits, not only its requester.
        assertHas(run("Bob /tpaaccept Carl"), said("Bob", "§cThat player has not sent you a request."));
        run("Bob /tpa Carl", "Carl /tpaaccept Bob", "quit Carl", "join Carl");
        // Carl accepted Bob's request, which started Bob's warmup; Carl's quit drops it, so no
        // teleport happens after 24 ticks.
        assertFalse(run("wait 1.2").contains("teleported"));
    }

    @Test
    void dragIsCancelledOnlyWithMenuOpen() throws Exception {
        run("join Alice");
        assertHas(run("Alice drag 3 4"), "[Alice] drag allowed");
        // The same drag passes with no menu open and is cancelled once the menu is open.
        assertHas(run("Alice /tpa", "Alice drag 3 4"), "[Alice] drag cancelled");
    }

    @Test
    void tabCompletesOnlineNamesFromWhatIsTyped() throws Exception {
        run("join Alice", "join Bob", "join bert", "join Carl");
        // Prefix b matches Bob and bert regardless of case, listed in join order.
        assertHas(run("Alice tab /tpa b"), "[Alice] completions: Bob, bert\n");
        // The aliases complete the same way, and a trailing space gives an empty word that lists
        // every online player.
        assertHas(run("Alice tab /tpaaccept C", "Alice tab /tpareject "), "[Alice] completions: Carl\n", "completions: Alice, Bob, bert, Carl\n");
    }

    // The rules the features rest on.

    @Test
    void requestIsRefusedToSelfUnknownDuringCooldownAndWhilePending() throws Exception {
        run("join Alice", "join Bob");
        assertHas(run("Alice /tpa Alice", "Alice /tpa Nobody"), said("Alice", "§cYou cannot send a request to yourself."),
                said("Alice", "§cThat player is not online."));
        run("Alice /tpa Bob", "Bob /tpareject Alice");
        // The cooldown from the first send still applies after Bob rejected that request.
        assertHas(run("Alice /tpa Bob"), said("Alice", "§cWait 10s before sending another request."));
        // A zero cooldown leaves only the pending check to refuse Bob's second send.
        plugin.getConfig().set("cooldown.send-request-seconds", 0);
        run("Bob /tpa Alice");
        String again = run("Bob /tpa Alice");
        assertHas(again, said("Bob", "§cYou already have a pending request."));
        assertFalse(again.contains("Request sent"));
    }

    @Test
    void onlyTheTargetCanAnswerARequest() throws Exception {
        run("join Alice", "join Bob", "join Carl", "Alice /tpa Bob");
        assertHas(run("Carl /tpaaccept Alice"), said("Carl", "§cThat player has not sent you a request."));
        assertHas(run("Carl /tpareject Alice"), said("Carl", "§cThat player has not sent you a request."));
        // Carl's refused answers left Alice's request open, as Bob's accept shows.
        assertHas(run("Bob /tpaaccept Alice"), said("Alice", "§aRequest with Bob accepted"));
    }

    @Test
    void commandNeedsAPlayerAndAcceptNeedsAName() throws Exception {
        run("join Alice");
        assertHas(run("/tpa"), said("console", "§cOnly players can use this command."));
        // Without a name the executor returns false, so the command's usage is printed.
        assertHas(run("Alice /tpaaccept"), "[Alice] /tpaaccept <player>");
    }

    @Test
    void pagesStopAtTheLastAndPreviousClosesTheFirst() throws Exception {
        // Two heads a page puts Alice and Bob on page 1 and Carl alone on page 2.
        plugin.getConfig().set("menu.player-slots", 2);
        run("join Alice", "join Bob", "join Carl", "Alice /tpa");
        // The second click on 53 cannot go past page 2, as the lore below still shows.
        assertHas(run("Alice click 53", "Alice click 53"), "[Alice]   0 PLAYER_HEAD §fCarl (Carl)\n[Alice]   45 ARROW §ePrevious Page");
        assertEquals("[§7Page 2 / 2]", lore("Alice", 53));
        assertHas(run("Alice click 45"), "[Alice]   0 PLAYER_HEAD §fAlice (Alice)\n[Alice]   1 PLAYER_HEAD §fBob (Bob)\n[Alice]   45 BARRIER §cClose");
        // On page 1, slot 45 is Close again, so Previous there closes the menu.
        assertHas(run("Alice click 45"), "[Alice] menu closed");
    }

    @Test
    void warmupIsCancelledByAMoveAndByAWorldChange() throws Exception {
        // A zero cooldown lets Alice send again right after the first warmup is cancelled.
        plugin.getConfig().set("cooldown.send-request-seconds", 0);
        run("join Alice", "join Bob", "Alice /tpa Bob", "Bob /tpaaccept Alice");
        // A half-block step is enough to cancel the warmup.
        assertHas(run("move Alice 0.5 64 0"), said("Alice", "§cTeleport cancelled because you moved."));
        run("Alice /tpa Bob", "Bob /tpaaccept Alice");
        // Going to the nether at the same coordinates also counts as a move.
        assertHas(run("move Alice nether 0.5 64 0"), said("Alice", "§cTeleport cancelled because you moved."));
    }

    @Test
    void searchEndsOnCancelAndOnAnUnknownName() throws Exception {
        run("join Alice", "join Bob", "Alice /tpa", "Alice click 49");
        assertHas(run("Alice chat cancel"), said("Alice", "§7Search cancelled."));
        // After cancel, chat is public again.
        assertHas(run("Alice chat hi"), "[Bob] <Alice> hi");
        // Bo matches no one, because the search needs a whole name.
        assertHas(run("Alice /tpa", "Alice click 49", "Alice chat Bo"), said("Alice", "§cNo online player has that name."));
    }

    @Test
    void repeatedFavoriteShiftClickSendsNothing() throws Exception {
        run("join Alice", "join Bob", "Alice /tpa", "Alice click 1 shift-left");
        // Adding an existing favorite, or removing one that is absent, prints no favorites
        // message.
        assertFalse(run("Alice click 1 shift-left").contains("favorites"));
        run("Alice click 1 shift-right");
        assertFalse(run("Alice click 1 shift-right").contains("favorites"));
    }
}
