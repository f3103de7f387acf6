/*
 * Checks startup and shutdown: startup logs, the default config and a working command and
 * placeholder, then that stopping the server clears the tracked jukeboxes. A second test starts
 * without PlaceholderAPI and expects a warning and unreplaced placeholders.
 */
package com.dorlarel.jukebox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {

    @Test
    void enablesWithPlaceholderAPIAndDisablesClearingRegistrations() throws Exception {
        String log = String.join("\n", console.getServer().getOutput());
        assertTrue(log.contains("[INFO] [Jukeboxer] Loaded 19 vanilla music discs"), log);
        assertTrue(log.contains("PlaceholderAPI expansion registered!"), log);
        assertTrue(log.contains("Jukeboxer has been enabled!"), log);
        // The default config is written at startup with a 300 second default duration.
        assertTrue(config().contains("default-duration: 300"));

        // Empty-hand use inserts a random disc, so one jukebox is tracked.
        String out = run("join Steve op", "place 0 64 0", "/jukebox", "use 0 64 0", "papi %jukeboxer_active_count%");
        assertTrue(out.contains("[Steve] ♪ Jukeboxer Commands:"), out);
        assertTrue(out.contains("[Steve] ♪ Random disc inserted: "), out);
        assertTrue(out.endsWith("\n1"), out);

        console.getServer().stop();
        // After the stop, placeholders still resolve and report 0 tracked jukeboxes.
        assertEquals("0", run("papi %jukeboxer_active_count%"));
    }

    @Test
    void warnsWithoutPlaceholderAPI() {
        console.getServer().stop();
        // Starts a new server without PlaceholderAPI.
        start(false);
        String log = String.join("\n", console.getServer().getOutput());
        assertTrue(log.contains("[WARNING] [Jukeboxer] PlaceholderAPI not found! Placeholders will not work."), log);
        // Only the last output line is checked; the placeholder comes back unreplaced.
        assertEquals("%jukeboxer_active_count%", run("join Steve", "papi %jukeboxer_active_count%").lines().reduce((a, b) -> b).get());
    }
}
