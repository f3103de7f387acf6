/*
 * Drives the /jukebox command through ServerTest.run, which feeds lines to a running server and
 * returns what they printed. Lines that start with "/" are typed by the joined player, and lines
 * without it run from the console, which replies as [CONSOLE]. Each test checks the chat replies,
 * then reads config.yml from disk through config() to see what was saved. Some tests restart the
 * server or reload the config to check that saved discs come back exactly once.
 */
package com.dorlarel.jukebox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** /jukebox and the custom discs of config.yml. */
class CommandTest extends ServerTest {

    /**
     * Import reads discs from this file; because the plugins folder is emptied before each test, a
     * test writes it only when it needs it.
     */
    private static final String DISCS_JSON = "plugins/URLCustomDiscs/discs.json";

    @Test
    void helpAndUnknownSubcommand() {
        // With no arguments the command prints its help; "dance" is no subcommand, so the last
        // line printed is the unknown-command reply.
        String out = run("join Steve", "/jukebox", "/jukebox dance");
        assertTrue(out.contains("[Steve] /jukebox customadd <name> - Add held item as custom disc"), out);
        assertTrue(out.endsWith("[Steve] Unknown command! Use /jukebox for help."), out);
    }

    @Test
    void customAddSavesTheHeldDiscUnderItsName() throws Exception {
        // The hold arguments are material, amount and display name; the first customadd has no
        // name, so the disc takes the held item's display name without its colour code.
        String out = run("join Steve op", "hold MUSIC_DISC_CAT 1 §bCool Tune", "/jukebox customadd",
            "/jukebox customadd Big Band");
        assertTrue(out.contains("[Steve] ♪ Custom disc added: Cool Tune"), out);
        assertTrue(out.contains("[Steve] ♪ Custom disc added: Big Band"), out);
        // The config key swaps spaces for underscores ("Cool Tune" becomes Cool_Tune), while the
        // saved name keeps the §b colour code of the held item.
        assertTrue(config().contains("    Cool_Tune:\n      material: MUSIC_DISC_CAT\n      name: §bCool Tune"), config());
        assertTrue(config().contains("    Big_Band:\n"), config());
    }

    @Test
    void customAddRefusesItsCheckedMistakes() {
        // Run from the console without a slash, so the whole output is the one player-only
        // refusal.
        assertEquals("[CONSOLE] Only players can use this command!", run("jukebox customadd Song"));
        // Alex joined without op, so he lacks the permission to add discs.
        assertTrue(run("join Alex", "hold MUSIC_DISC_CAT", "/jukebox customadd Song")
            .endsWith("You don't have permission to add custom discs!"));
        // Each line trips a different check in turn: an empty hand, a book instead of a disc, then
        // a disc that has neither a given nor a display name; none of them registers anything, so
        // the list stays empty.
        String out = run("join Steve op", "/jukebox customadd Song", "hold BOOK", "/jukebox customadd Song",
            "hold MUSIC_DISC_CAT", "/jukebox customadd", "/jukebox customlist");
        assertTrue(out.contains("[Steve] You must hold a disc item in your hand!"), out);
        assertTrue(out.contains("[Steve] You must hold a music disc item!"), out);
        assertTrue(out.contains("[Steve] Usage: /jukebox customadd [name]"), out);
        assertTrue(out.endsWith("[Steve] No custom discs registered."), out);
    }

    @Test
    void customRemoveTakesTheDiscOutOfListMenuAndConfig() throws Exception {
        // Sets up a jukebox and one registered disc named Kitty.
        run("join Steve op", "place 0 64 0", "hold MUSIC_DISC_CAT 1 Kitty", "/jukebox customadd Kitty");
        // After the removal, sneaking with an empty hand opens the menu, and slot 50 pages to
        // where custom discs would appear.
        String out = run("/jukebox customremove", "/jukebox customremove Nobody", "/jukebox customremove Kitty",
            "/jukebox customlist", "hold AIR", "sneak", "use 0 64 0", "click 50");
        assertTrue(out.startsWith("[Steve] Usage: /jukebox customremove <name>\n[Steve] No custom disc found with that name!\n"), out);
        assertTrue(out.contains("[Steve] ♪ Custom disc removed: Kitty"), out);
        assertTrue(out.contains("[Steve] No custom discs registered."), out);
        // Menu icons print their names in quotes, so a Kitty" in the output would mean an icon was
        // left behind.
        assertFalse(out.contains("Kitty\""), out);
        assertFalse(config().contains("Kitty"), config());
    }

    @Test
    void customListNumbersTheDiscs() {
        String out = run("join Steve op", "hold MUSIC_DISC_CAT", "/jukebox customadd One", "/jukebox customadd Two",
            "/jukebox customlist");
        // The list counts the discs and numbers them from 1 in the order they were added.
        assertTrue(out.endsWith("[Steve] ♪ Custom Discs (2):\n[Steve] 1. One\n[Steve] 2. Two"), out);
    }

    @Test
    void reloadReadsConfigEditsAndKeepsAddedDiscsOnce() throws Exception {
        // The given name wins over the held item's name Kitty, so the disc is saved as Cool_Tune.
        run("join Steve op", "hold MUSIC_DISC_CAT 1 Kitty", "/jukebox customadd Cool Tune");
        // Edits the saved file by hand: it renames MUSIC_DISC_FAR and inserts an item Edited as
        // the first entry under items.
        write("plugins/Jukeboxer/config.yml", config().replace("custom-disc-names: {}", "custom-disc-names:\n  MUSIC_DISC_FAR: Far Away")
            .replace("  items:\n", "  items:\n    Edited:\n      material: MUSIC_DISC_WARD\n      name: Edited\n"));
        // After the reload the list must hold Edited and Cool_Tune once each, and the menu icon in
        // slot 24 shows Far under its new name.
        String out = run("/jukebox reload", "/jukebox customlist", "place 0 64 0", "sneak", "use 0 64 0");
        assertTrue(out.contains("[Steve] ♪ Custom Discs (2):\n"), out);
        assertTrue(out.contains(". Edited\n") && out.contains(". Cool_Tune\n"), out);
        assertTrue(out.contains("slot 24: MUSIC_DISC_FAR x1 \"Far Away\""), out);

        // A fresh server reads only the file, so still seeing two discs shows that both were
        // saved.
        restart();
        out = run("join Steve op", "/jukebox customlist");
        assertTrue(out.contains("[Steve] ♪ Custom Discs (2):\n") && out.contains(". Cool_Tune"), out);
    }

    @Test
    void importCountsTheDiscsOfDiscsJson() throws Exception {
        // No discs.json has been written yet, so import finds nothing.
        assertTrue(run("join Steve op", "/jukebox import").endsWith("[Steve] No discs imported. Check console for details."));
        // Two entries, a and b, so the import count is 2.
        write(DISCS_JSON, "{\"a\": {\"customModelData\": 1, \"displayName\": \"a\", \"uuid\": \"u1\", \"duration\": 5},"
            + " \"b\": {\"customModelData\": 2, \"displayName\": \"b\", \"uuid\": \"u2\", \"duration\": 6}}");
        assertTrue(run("/jukebox import").endsWith("[Steve] ✓ Imported 2 custom discs from URLCustomDiscs!"));
    }

    @Test
    void volumeShowsSetsAndRefuses() throws Exception {
        // One URL disc is written so that the menu has a disc to play at the volume set below.
        write(DISCS_JSON, "{\"a\": {\"customModelData\": 1, \"displayName\": \"a\", \"uuid\": \"u1\", \"duration\": 5}}");
        // Default volume is 0.20; 1.5 is out of range and "loud" is not a number; 20 ticks let the
        // auto-import load disc a, and the menu plays it from page 2.
        String out = run("join Steve op", "/jukebox volume", "/jukebox volume 0.5", "/jukebox volume 1.5",
            "/jukebox volume loud", "tick 20", "place 0 64 0", "sneak", "use 0 64 0", "click 50", "click 20");
        assertTrue(out.contains("[Steve] Current URLCustomDiscs volume: 0.20\n"), out);
        assertTrue(out.contains("[Steve] ✓ URLCustomDiscs volume set to: 0.50\n"), out);
        assertTrue(out.contains("[Steve] Volume must be between 0.0 and 1.0!\n"
            + "[Steve] Invalid volume value! Must be a number between 0.0 and 1.0\n"), out);
        // The sound plays at the 0.5 set above, not at the default.
        assertTrue(out.contains("[Steve] hears minecraft:customdisc.a in RECORDS (volume 0.5, pitch 1.0)"), out);
        // The new volume is written to config.yml.
        assertTrue(config().contains("volume: 0.5\n"), config());
    }

    @Test
    void tabCompletesSubcommandsNamesAndVolumes() {
        String out = run("join Steve op", "hold MUSIC_DISC_CAT", "/jukebox customadd Kitty", "tab jukebox ",
            "tab jukebox customremove ", "tab jukebox volume ");
        // The subcommands come in a fixed order, customremove completes registered names, and
        // volume offers four preset values.
        assertTrue(out.endsWith("[customadd, customremove, customlist, reload, import, volume]\n[Kitty]\n[0.1, 0.2, 0.5, 1.0]"), out);
    }

    @Test
    void configDiscsLoadRenameAndShapeTheRandomPool() throws Exception {
        // Allows only custom discs, renames Cat, and adds Bad with a non-disc material beside a
        // valid Space disc with model data and lore.
        write("plugins/Jukeboxer/config.yml", config().replace("only-custom-discs: false", "only-custom-discs: true")
            .replace("custom-disc-names: {}", "custom-disc-names:\n  MUSIC_DISC_CAT: Kitty Cat")
            .replace("  items: {}", "  items:\n    Bad:\n      material: STONE\n    Space:\n      material: MUSIC_DISC_FAR\n"
                + "      custom-model-data: 7\n      name: Space\n      lore:\n      - far out"));
        // Restarting loads the edited file at startup, where the load messages go to the server
        // log.
        restart();
        String log = String.join("\n", console.getServer().getOutput());
        assertTrue(log.contains("[WARNING] [Jukeboxer] Invalid material for custom disc: STONE"), log);
        assertTrue(log.contains("[INFO] [Jukeboxer] Loaded custom disc: Space (CMD: 7)"), log);
        // Steve has no op here; his empty-hand use can only pick Space, because Bad was rejected,
        // and the Cat he inserts into the second jukebox is announced under its new name.
        String out = run("join Steve", "place 0 64 0", "use 0 64 0", "hold MUSIC_DISC_CAT", "place 2 64 0", "use 2 64 0", "tick 2");
        assertTrue(out.contains("[world] jukebox 0 64 0 plays MUSIC_DISC_FAR x1 \"Space\" [far out]"), out);
        assertTrue(out.endsWith("[Steve] ♪ Now playing: Kitty Cat"), out);

        // With custom discs excluded while only custom discs are allowed, the random insert has
        // nothing to pick and fails.
        write("plugins/Jukeboxer/config.yml", config().replace("include-custom-discs: true", "include-custom-discs: false"));
        out = run("jukebox reload", "hold AIR", "place 4 64 0", "use 4 64 0");
        assertTrue(out.endsWith("Failed to insert random disc!"), out);

        // String.replace switches every "enabled: true" in the file to false; after the restart no
        // custom disc is registered, although Space is still listed in the file.
        write("plugins/Jukeboxer/config.yml", config().replace("enabled: true", "enabled: false"));
        restart();
        assertTrue(run("join Steve op", "/jukebox customlist").endsWith("No custom discs registered."));
    }
}
