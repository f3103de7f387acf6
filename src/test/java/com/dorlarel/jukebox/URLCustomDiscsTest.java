/*
 * Tests importing URLCustomDiscs from discs.json: which field sets each disc's duration, what is
 * saved to config.yml, and when the import runs on its own. entry builds one JSON disc and
 * packSong builds a resource pack, so a disc with no duration field can take its length from the
 * audio. The last test checks that the disc's sound plays and stops for the players in the
 * jukebox's world.
 */
package com.dorlarel.jukebox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/** URLCustomDiscs import and the URL disc sound. */
class URLCustomDiscsTest extends ServerTest {

    private static final String DISCS_JSON = "plugins/URLCustomDiscs/discs.json";

    /**
     * customModelData is the key's String.hashCode, so "a" gets 97; the display name is key_disc
     * and the uuid is u- plus the key.
     */
    private static String entry(String key, String fields) {
        return "\"" + key + "\": {\"customModelData\": " + key.hashCode() + ", \"displayName\": \"" + key + "_disc\", \"uuid\": \"u-"
            + key + "\"" + fields + "}";
    }

    /** Packs a 3.2 second song, made by ffmpeg, into the URLCustomDiscs resource pack as custom/e.ogg. */
    private void packSong() throws Exception {
        // Needs ffmpeg on the PATH; it writes a 3.2 second sine tone as Ogg Vorbis, and a nonzero
        // exit fails the test.
        Path ogg = Files.createTempFile("song", ".ogg");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=duration=3.2",
            "-c:a", "libvorbis", ogg.toString()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        // The entry is named e.ogg after key e, which has no duration field.
        Path pack = Path.of("plugins/URLCustomDiscs/edit-only_mode_reference_resource_pack/URLCustomDiscsPack.zip");
        Files.createDirectories(pack.getParent());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack.toFile()))) {
            zip.putNextEntry(new ZipEntry("assets/minecraft/sounds/custom/e.ogg"));
            zip.write(Files.readAllBytes(ogg));
        }
    }

    @Test
    void importMakesDiscsWithTheirDurationsAndSavesThem() throws Exception {
        packSong();
        // a takes duration over length (11), b length over songLength (12), c songLength over time
        // (13), d time (14); e has no field and gets its length from the packed song.
        write(DISCS_JSON, "{" + String.join(",", entry("a", ", \"duration\": 11, \"length\": 99"),
            entry("b", ", \"length\": 12, \"songLength\": 99"), entry("c", ", \"songLength\": 13, \"time\": 99"),
            entry("d", ", \"time\": 14"), entry("e", ""), entry("f", ", \"duration\": 5"), entry("g", "")) + "}");
        // The config entry for f overrides its JSON duration of 5.
        write("plugins/Jukeboxer/config.yml", config().replace("durations: {}", "durations:\n    f: 40"));
        restart();
        String out = run("join Steve op", "/jukebox import", "/jukebox customlist", "place 0 64 0", "sneak", "use 0 64 0", "click 50");
        assertTrue(out.contains("[Steve] ✓ Imported 7 custom discs from URLCustomDiscs!"), out);
        assertTrue(out.contains("[Steve] ♪ Custom Discs (7):"), out);
        assertTrue(out.contains("  slot 20: MUSIC_DISC_13 x1 \"a disc\" [Click to play this disc!, , Type: URLCustomDisc, UUID: u-a, "
            + "URLCustomDisc: a, Duration: 11]"), out);
        // The 3.2 second song gives e 4, f takes 40 from the config, and g, with neither field nor
        // song, takes the 300 second default.
        for (String duration : new String[] {"b, Duration: 12]", "c, Duration: 13]", "d, Duration: 14]", "e, Duration: 4]",
            "f, Duration: 40]", "g, Duration: 300]"}) {
            assertTrue(out.contains("URLCustomDisc: " + duration), out);
        }
        // Model data 97 is "a".hashCode(), and the saved name carries the §e colour code.
        assertTrue(config().contains("    a:\n      material: MUSIC_DISC_13\n      custom-model-data: 97\n      name: §ea disc\n"), config());

        out = run("tick 20", "jukebox customlist");
        // The startup auto-import also runs after 20 ticks, yet the list still holds 7 discs.
        assertTrue(out.contains("Auto-imported 7 discs") && out.contains("[CONSOLE] ♪ Custom Discs (7):"), out);
    }

    @Test
    void startupImportsAfterTwentyTicksFromAnAbsolutePath() throws Exception {
        // A temporary file replaces the discs.json path in the config with an absolute path.
        Path json = Files.createTempFile("discs", ".json");
        Files.writeString(json, "{" + entry("z", ", \"time\": 9") + "}");
        write("plugins/Jukeboxer/config.yml", config().replace("plugins/URLCustomDiscs/discs.json", json.toAbsolutePath().toString()));
        restart();
        // Nothing happens before the twentieth tick.
        assertEquals("", run("tick 19"));
        assertTrue(run("tick 1").endsWith("[INFO] [Jukeboxer] Auto-imported 1 discs from URLCustomDiscs!"));
    }

    @Test
    void autoImportOffAndBadJsonImportNothing() throws Exception {
        // The first import registers a, then b is added to the file with auto-import off.
        write(DISCS_JSON, "{" + entry("a", "") + "}");
        run("jukebox import");
        write(DISCS_JSON, "{" + entry("a", "") + "," + entry("b", "") + "}");
        write("plugins/Jukeboxer/config.yml", config().replace("auto-import: true", "auto-import: false"));
        String out = run("jukebox reload", "jukebox import", "jukebox customlist");
        // The explicit import now brings in nothing, so b stays out of the list.
        assertTrue(out.contains("[CONSOLE] No discs imported. Check console for details."), out);
        assertTrue(out.endsWith("[CONSOLE] ♪ Custom Discs (1):\n[CONSOLE] 1. a"), out);

        // With invalid JSON and auto-import back on, the reload logs a failure, and afterwards no
        // disc is registered at all, a included.
        write(DISCS_JSON, "not json");
        write("plugins/Jukeboxer/config.yml", config().replace("auto-import: false", "auto-import: true"));
        out = run("jukebox reload", "jukebox customlist");
        assertTrue(out.contains("[WARNING] [Jukeboxer] Failed to import URLCustomDiscs: "), out);
        assertTrue(out.endsWith("[CONSOLE] No custom discs registered."), out);
    }

    @Test
    void soundPlaysForTheWorldAndStopsOnEjectReplacementAndDisable() throws Exception {
        write(DISCS_JSON, "{" + entry("a", ", \"duration\": 60") + "}");
        // Alex waits in the nether, and Steve opens page 2, where slot 20 holds disc a.
        run("tick 20", "join Alex", "tp 0 64 0 nether", "join Steve op", "place 0 64 0", "sneak", "use 0 64 0", "click 50");
        String out = run("click 20", "join Bob", "tick 19");
        assertTrue(out.startsWith("[Steve] hears minecraft:customdisc.a in RECORDS (volume 0.2, pitch 1.0)\n"), out);
        // Only Steve hears at first: Alex is in another world, and Bob has only just joined.
        assertFalse(out.contains("[Alex] hears"), out);
        assertFalse(out.contains("[Bob] hears"), out);
        // Bob hears the sound on the twentieth tick after joining, and it is not sent again over
        // the next 40 ticks.
        assertEquals("[Bob] hears minecraft:customdisc.a in RECORDS (volume 0.2, pitch 1.0)", run("tick 1"));
        assertEquals("", run("tick 40"));

        // Ejecting from slot 13 stops the sound for every player who heard it.
        out = run("as Steve", "click 13");
        assertTrue(out.contains("[Steve] stops hearing minecraft:customdisc.a in RECORDS\n[Bob] stops hearing minecraft:customdisc.a in RECORDS\n"), out);

        // Playing slot 19 over disc a also stops a's sound for both players.
        out = run("click 20", "click 19");
        assertTrue(out.contains("[Steve] stops hearing minecraft:customdisc.a") && out.contains("[Bob] stops hearing minecraft:customdisc.a"), out);

        run("click 20");
        console.getServer().stop();
        // Stopping the server stops the sound, then clears the registrations, then logs the
        // disable message.
        assertTrue(String.join("\n", console.getServer().getOutput()).endsWith("[Bob] stops hearing minecraft:customdisc.a in RECORDS\n"
            + "[INFO] [Jukeboxer] Cleared all jukebox registrations\n[INFO] [Jukeboxer] Jukeboxer has been disabled!"));
    }
}
