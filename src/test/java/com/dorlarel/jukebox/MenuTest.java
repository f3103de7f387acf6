/*
 * Tests the jukebox menu's buttons, disc icons, paging and modes. Before each test a URL disc and
 * the config disc Space are written, the server restarts so the config loads, 20 ticks let the
 * import run, and Steve sneak-uses the jukebox to open page 1. Slot 4 plays a random disc, 13
 * shows and ejects the playing disc, 22 toggles always-play, 31 toggles radio mode, 45 closes, 48
 * and 50 page, and 49 shows counts. Every test clicks from this open menu, and clicks print
 * whether they were cancelled.
 */
package com.dorlarel.jukebox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jukebox menu. Page 1 holds the first 18 vanilla discs; page 2 holds Precipice
 * (slot 19), the config disc Space with model data (slot 20) and the URL disc tune (slot 21).
 */
class MenuTest extends ServerTest {

    @BeforeEach
    void openMenu() throws Exception {
        write("plugins/URLCustomDiscs/discs.json",
            "{\"tune\": {\"customModelData\": 5, \"displayName\": \"tune\", \"uuid\": \"u5\", \"duration\": 30}}");
        write("plugins/Jukeboxer/config.yml", config().replace("  items: {}",
            "  items:\n    Space:\n      material: MUSIC_DISC_FAR\n      custom-model-data: 7\n      name: Space\n"));
        // The restart makes the edited config take effect.
        restart();
        run("tick 20", "join Steve op", "place 0 64 0", "sneak", "use 0 64 0");
    }

    @Test
    void menuShowsItsButtonsAndDiscsAndCancelsEveryClick() {
        // Closing and reopening, still sneaking, prints the whole menu again.
        String out = run("close", "use 0 64 0");
        assertTrue(out.contains("  slot 4: JUKEBOX x1 \"⚡ Play Random Disc\""), out);
        assertTrue(out.contains("  slot 13: BARRIER x1 \"No Disc Playing\""), out);
        assertTrue(out.contains("  slot 22: GRAY_DYE x1 \"⚡ Always Play: OFF\""), out);
        assertTrue(out.contains("  slot 31: MUSIC_DISC_13 x1 \"♪ Radio Mode: ALL DISCS\""), out);
        assertTrue(out.contains("  slot 45: RED_STAINED_GLASS_PANE x1 \"Close\""), out);
        // 21 available discs are the 19 vanilla ones plus Space and tune.
        assertTrue(out.contains("  slot 49: BOOK x1 \"Information\" [Available Discs: 21, Vanilla Discs: 19, Custom Discs: 2, "
            + "Active Jukeboxes: 0,"), out);
        // Counts the page-1 disc icons, whose lore begins with Click; Creator Music Box is one of
        // them.
        assertEquals(18, out.lines().filter(line -> line.matches("  slot \\d+: MUSIC_DISC_\\w+ x1 \"[^\"]+\" \\[Click.*")).count(), out);
        assertTrue(out.contains("  slot 43: MUSIC_DISC_CREATOR_MUSIC_BOX x1 \"Creator Music Box\""), out);
        // An empty slot and slot 60, outside the menu, are cancelled as well.
        assertTrue(run("click 0").endsWith("[Steve] clicked slot 0 (cancelled)"));
        assertTrue(run("click 60").endsWith("[Steve] clicked slot 60 (cancelled)"));
    }

    @Test
    void randomButtonPlaysFromTheModesPool() {
        String out = run("click 4");
        assertTrue(out.contains("[Steve] ♪ Random disc inserted!"), out);
        // Slot 13 now shows the disc that was inserted.
        assertTrue(out.contains("  slot 13: MUSIC_DISC_"), out);

        // Ejects the disc, switches to custom discs only, and plays random again, so only Space or
        // tune can come up.
        out = run("click 13", "click 31", "click 4");
        assertTrue(out.contains("plays MUSIC_DISC_FAR x1 \"Space\"") || out.contains("hears minecraft:customdisc.tune"), out);

        // With both custom discs removed, the custom-only pool is empty.
        out = run("jukebox customremove Space", "jukebox customremove tune", "click 4");
        assertTrue(out.contains("[Steve] Failed to insert disc!"), out);
    }

    @Test
    void ejectButtonDropsThePlayingDisc() {
        // With nothing playing, the eject button only cancels the click.
        assertEquals("[Steve] clicked slot 13 (cancelled)", run("click 13"));
        // Slot 20 on page 1 is Cat.
        String out = run("click 20", "click 13");
        assertTrue(out.contains("[world] dropped MUSIC_DISC_CAT x1 at 0 65 0\n[world] jukebox 0 64 0 is empty\n"
            + "[Steve] ♪ Disc ejected: Cat\n"), out);
        assertTrue(out.contains("  slot 13: BARRIER x1 \"No Disc Playing\""), out);
    }

    @Test
    void alwaysPlayStartsAnotherDiscWhenTheLengthHasPassed() {
        // Turning always-play on turns the dye lime.
        assertTrue(run("click 22").contains("  slot 22: LIME_DYE x1 \"⚡ Always Play: ON\""));
        // Slot 33 is MUSIC_DISC_11; the menu is closed so that only ticks drive what follows.
        run("click 33", "close");
        assertEquals("0", run("tick 1430", "papi %jukeboxer_active_count%"));
        // One tick later, 1431 ticks after Disc 11 started, a random disc follows and is counted.
        assertTrue(run("tick 1", "papi %jukeboxer_active_count%").endsWith("\n1"), "a random disc follows MUSIC_DISC_11");

        // Two sneaks leave Steve sneaking, so use reopens the menu; page 2 slot 21 is tune, whose
        // 30 second duration is 600 ticks.
        run("sneak", "sneak", "use 0 64 0", "click 50", "click 21", "close");
        assertEquals("", run("tick 609"));
        String out = run("tick 2");
        // Within 611 ticks the URL sound stops, and always-play puts the next disc in.
        assertTrue(out.startsWith("[Steve] stops hearing minecraft:customdisc.tune in RECORDS\n"), out);
        assertEquals("1", run("papi %jukeboxer_active_count%"));

        // Turns always-play off and plays Disc 11 again, so nothing follows it.
        run("sneak", "sneak", "use 0 64 0", "click 22", "click 33", "close");
        assertEquals("", run("tick 1431"));
    }

    @Test
    void radioModeShowsCustomDiscsFromPageOneAndStaysWithTheJukebox() {
        // Custom-only mode shows the custom discs from slot 19 of page 1, and the radio button
        // becomes Pigstep; lore lines print joined by commas.
        String out = run("click 50", "click 31");
        assertTrue(out.endsWith("  slot 19: MUSIC_DISC_FAR x1 \"Space\" [Click to play this disc!, , Type: Custom]\n"
            + "  slot 20: MUSIC_DISC_13 x1 \"tune\" [Click to play this disc!, , Type: URLCustomDisc, UUID: u5, URLCustomDisc: tune, "
            + "Duration: 30]\n  slot 22: GRAY_DYE x1 \"⚡ Always Play: OFF\" [When enabled, a new random, disc plays when current ends, , "
            + "Currently: DISABLED, , Click to toggle!]\n  slot 31: MUSIC_DISC_PIGSTEP x1 \"♪ Radio Mode: CUSTOM ONLY\" [Toggle between "
            + "all discs, or custom discs only, , Showing: Custom discs only, , Click to toggle!]\n  slot 45: RED_STAINED_GLASS_PANE x1 "
            + "\"Close\" [Click to close menu]\n  slot 49: BOOK x1 \"Information\" [Available Discs: 21, Vanilla Discs: 19, Custom Discs: 2, "
            + "Active Jukeboxes: 0, , Auto-play will cycle through, different discs automatically!]\n[Steve] clicked slot 31 (cancelled)"), out);

        // Turns always-play on and plays tune, then closes the menu; the follow-up disc still
        // comes from the custom pool, so radio mode stays with the jukebox after the menu closes.
        run("click 22", "click 20", "close");
        out = run("tick 611");
        assertTrue(out.contains("plays MUSIC_DISC_FAR x1 \"Space\"") || out.contains("hears minecraft:customdisc.tune"), out);
    }

    @Test
    void arrowsPageAndCloseEndsTheTracking() {
        // The back arrow does nothing on page 1, and page 2 has only a back arrow.
        String out = run("click 48", "click 50");
        assertTrue(out.startsWith("[Steve] clicked slot 48 (cancelled)\n[Steve] sees ♪ Jukebox Player (Page 2)\n"), out);
        assertTrue(out.contains("  slot 19: MUSIC_DISC_PRECIPICE x1 \"Precipice\"") && out.contains("  slot 48: ARROW"), out);
        assertFalse(out.contains("  slot 50: ARROW"), out);
        // Back on page 1, slot 19 holds Disc 13.
        assertTrue(run("click 48").contains("  slot 19: MUSIC_DISC_13 x1 \"13\""));

        assertTrue(run("click 45").startsWith("[Steve] closed the view"));
        // Once the menu is closed, clicks in another inventory are no longer cancelled.
        console.getServer().getPlayer("Steve").openInventory(Bukkit.createInventory(null, 9, "Chest"));
        assertEquals("[Steve] clicked slot 0", run("click 0"));
    }

    @Test
    void discIconsPlayVanillaCustomAndUrlDiscs() {
        assertTrue(run("click 20").contains("[world] jukebox 0 64 0 plays MUSIC_DISC_CAT x1\n[Steve] ♪ Now playing: Cat"));
        // On page 2, slot 20 is Space, played as a renamed Far record.
        assertTrue(run("click 50", "click 20").contains("[world] jukebox 0 64 0 plays MUSIC_DISC_FAR x1 \"Space\"\n[Steve] ♪ Now playing: Space"));
        // Ejects the record before playing tune from slot 21.
        String out = run("click 13", "click 21");
        assertTrue(out.contains("[Steve] hears minecraft:customdisc.tune in RECORDS (volume 0.2, pitch 1.0)\n[Steve] ♪ Now playing: tune"), out);
        // A URL disc plays only as a sound; no MUSIC_DISC_13 record goes into the jukebox.
        assertFalse(out.contains("plays MUSIC_DISC_13"), out);
    }
}
