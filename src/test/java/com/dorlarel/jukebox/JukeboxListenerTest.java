/*
 * Tests what a player does to a jukebox: sneak-use opens the menu, an empty hand inserts a random
 * disc or ejects the playing one, a held disc is inserted, and a break clears the block. Before
 * each test a discs.json with one URL disc is written, 20 ticks pass so the auto-import loads it,
 * and an op player places a jukebox at 0 64 0. The %jukeboxer_active_count% placeholder shows how
 * many jukeboxes the plugin is tracking.
 */
package com.dorlarel.jukebox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Right-clicks and breaks on jukeboxes, with a vanilla and with a URL disc. */
class JukeboxListenerTest extends ServerTest {

    /**
     * Runs after ServerTest's own setup, so the server already exists.
     */
    @BeforeEach
    void placeJukebox() throws Exception {
        write("plugins/URLCustomDiscs/discs.json",
            "{\"tune\": {\"customModelData\": 5, \"displayName\": \"url_tune\", \"uuid\": \"u5\", \"duration\": 30}}");
        // The 20 ticks give the startup import time to run before the player joins.
        run("tick 20", "join Steve op", "place 0 64 0");
    }

    /** Plays the URL disc from the menu (page 2, after Precipice) and closes it. */
    private void playUrlDisc() {
        // Sneak toggles: the first turns it on so that use opens the menu, slot 50 pages to page
        // 2, and slot 20 holds the URL disc; the last sneak turns it off so that later uses don't
        // open the menu.
        run("sneak", "use 0 64 0", "click 50", "click 20", "close", "sneak");
    }

    @Test
    void sneakClickOpensTheMenuUnlessRefused() {
        assertTrue(run("sneak", "use 0 64 0").contains("[Steve] sees ♪ Jukebox Player (Page 1)"));
        run("close");
        // With the permission removed, the refusal is the only line printed.
        assertEquals("[Steve] You don't have permission to use the jukebox GUI!", run("perm jukeboxer.gui false", "use 0 64 0"));
    }

    @Test
    void emptyHandInsertsARandomDiscUnlessRefused() {
        String out = run("use 0 64 0");
        // The (?s) flag lets .* match across lines; the output must end with the random-disc
        // message and the eject hint.
        assertTrue(out.matches("(?s).*\\[Steve\\] ♪ Random disc inserted: .+\n\\[Steve\\] Right-click again to eject the disc"), out);
        assertEquals("1", run("papi %jukeboxer_active_count%"));
        // A second jukebox is used because the first already holds the random disc.
        assertEquals("[Steve] You don't have permission to use random disc selection!",
            run("place 2 64 0", "perm jukeboxer.random false", "use 2 64 0"));
    }

    @Test
    void emptyHandEjectsTrackedAndServerInsertedDiscs() {
        // The disc is ejected only after two ticks, once it is tracked; pickup puts the dropped
        // disc back in hand, and the count returns to 0.
        String out = run("hold MUSIC_DISC_CAT", "use 0 64 0", "tick 2", "hold AIR", "use 0 64 0", "pickup", "papi %jukeboxer_active_count%");
        assertTrue(out.contains("[world] dropped MUSIC_DISC_CAT x1 at 0 65 0\n[world] jukebox 0 64 0 is empty\n[Steve] ♪ Disc ejected: Cat"), out);
        assertTrue(out.endsWith("[Steve] holds MUSIC_DISC_CAT x1\n0"), out);

        // Without ticks between insert and eject, the jukebox empties before the drop appears, yet
        // the disc is still ejected.
        out = run("use 0 64 0", "hold AIR", "use 0 64 0", "tick 2");
        assertTrue(out.contains("[world] jukebox 0 64 0 is empty\n[world] dropped MUSIC_DISC_CAT x1 at 0 65 0"), out);
        assertTrue(out.endsWith("[Steve] ♪ Disc ejected: Cat"), out);

        playUrlDisc();
        out = run("use 0 64 0");
        // The dropped item is a MUSIC_DISC_13 carrying the display name with its underscore shown
        // as a space.
        assertTrue(out.contains("[world] dropped MUSIC_DISC_13 x1 \"url tune\""), out);
        assertTrue(out.contains("[Steve] stops hearing minecraft:customdisc.tune in RECORDS"), out);
        // The use ejects the disc and must not also insert a random one.
        assertFalse(out.contains("Random disc inserted"), out);
    }

    @Test
    void heldVanillaDiscGoesInAndIsTracked() {
        // Only one disc of the stack of two goes in, and the jukebox plays it on the first tick.
        String out = run("hold MUSIC_DISC_CAT 2", "use 0 64 0", "tick 1");
        assertTrue(out.endsWith("[world] jukebox 0 64 0 plays MUSIC_DISC_CAT x1"), out);
        // The "Now playing" message comes one tick after the jukebox starts.
        assertEquals("[Steve] ♪ Now playing: Cat", run("tick 1"));
        assertEquals("1 Cat", run("papi %jukeboxer_active_count% %jukeboxer_nearest_disc%"));
        assertEquals(1, console.getServer().getPlayer("Steve").getInventory().getItemInMainHand().getAmount());
    }

    @Test
    void heldUrlDiscPlaysForTheWorldAndIsRefusedOverARecord() {
        // Plays and ejects the URL disc, picks it up, and lets Alex join; "as Steve" sends the
        // next lines from Steve again.
        playUrlDisc();
        run("use 0 64 0", "pickup", "join Alex", "as Steve");
        String out = run("use 0 64 0", "hold AIR");
        // The held URL disc plays its sound to every player in the world at the default volume of
        // 0.2.
        assertTrue(out.startsWith("[Steve] hears minecraft:customdisc.tune in RECORDS (volume 0.2, pitch 1.0)\n"
            + "[Alex] hears minecraft:customdisc.tune in RECORDS (volume 0.2, pitch 1.0)\n[Steve] ♪ Now playing: url tune\n"), out);

        // Cat now plays at 2 64 0, and pickup puts the ejected URL disc in hand.
        run("use 0 64 0", "place 2 64 0", "hold MUSIC_DISC_CAT", "use 2 64 0", "pickup");
        assertEquals("[Steve] Eject the current disc first!", run("use 2 64 0"));
        // The refused disc stays in hand.
        assertEquals(1, console.getServer().getPlayer("Steve").getInventory().getItemInMainHand().getAmount());
    }

    @Test
    void breakingAPlayingJukeboxClearsIt() {
        // A random disc is inserted, and breaking the jukebox drops it from the count.
        String out = run("use 0 64 0", "break 0 64 0", "papi %jukeboxer_active_count%");
        assertTrue(out.contains("[Steve] ♪ Jukebox destroyed\n") && out.endsWith("\n0"), out);
        run("place 0 64 0");
        playUrlDisc();
        out = run("break 0 64 0", "papi %jukeboxer_active_count%");
        // With a URL disc, the sound stops before the destroyed message.
        assertTrue(out.contains("[Steve] stops hearing minecraft:customdisc.tune in RECORDS\n[Steve] ♪ Jukebox destroyed"), out);
        assertTrue(out.endsWith("\n0"), out);

        run("place 2 64 0", "use 2 64 0");
        // Registers a listener that cancels every block break.
        console.getServer().getPluginManager().registerEvents(new Protection(), null);
        // The cancelled break leaves the jukebox in place and still counted.
        assertEquals("1", run("break 2 64 0", "papi %jukeboxer_active_count%"));
    }

    /** Another plugin that protects every block from breaking. */
    public static class Protection implements Listener {
        /**
         * Runs at HIGH priority, so the break arrives at the plugin already cancelled.
         */
        @EventHandler(priority = EventPriority.HIGH)
        public void protect(BlockBreakEvent event) {
            event.setCancelled(true);
        }
    }
}
