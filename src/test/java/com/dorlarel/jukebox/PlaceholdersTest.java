/*
 * Tests the jukeboxer placeholders through "papi" lines, which print each placeholder's value.
 * Setup places jukeboxes 10 blocks apart, registers Kitty (so 20 discs are known), plays Cat and
 * Far, waits 2 ticks for tracking, and stands Steve 2 blocks from Far and 8 from Cat.
 */
package com.dorlarel.jukebox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jukeboxer placeholders, with Cat playing at 0 64 0 and Far at 10 64 0. */
class PlaceholdersTest extends ServerTest {

    @BeforeEach
    void playTwoJukeboxes() {
        run("join Steve op", "place 0 64 0", "place 10 64 0", "hold MUSIC_DISC_CAT 1 Kitty", "/jukebox customadd Kitty",
            "hold MUSIC_DISC_CAT", "use 0 64 0", "hold MUSIC_DISC_FAR", "use 10 64 0", "tick 2", "tp 8 64 0");
    }

    @Test
    void countsNearestAndNearby() {
        // Far is nearest at distance 2, which lies within a radius of 3 but not 1; the non-numeric
        // radius "far" gives false.
        assertEquals("2 20 Far 2 true false false",
            run("papi %jukeboxer_active_count% %jukeboxer_total_discs% %jukeboxer_nearest_disc% %jukeboxer_nearest_distance% "
                + "%jukeboxer_player_nearby_3% %jukeboxer_player_nearby_1% %jukeboxer_player_nearby_far%"));
        // The nether has no tracked jukebox, so the nearest disc is None at -1; an unknown
        // placeholder is left as typed.
        assertEquals("None -1 false %jukeboxer_unknown%",
            run("tp 8 64 0 nether", "papi %jukeboxer_nearest_disc% %jukeboxer_nearest_distance% %jukeboxer_player_nearby_100% "
                + "%jukeboxer_unknown%"));
    }

    @Test
    void activeListShowsFiveAtMost() {
        // Breaking Cat's jukebox leaves Far listed with its coordinates.
        String list = run("break 0 64 0", "papi %jukeboxer_active_list%");
        assertTrue(list.endsWith("\nFar @(10,64,0)"), list);
        // Adds six more jukeboxes at x 20 to 25, giving seven playing.
        for (int x = 20; x < 26; x++) {
            run("place " + x + " 64 0", "hold MUSIC_DISC_WAIT", "use " + x + " 64 0");
        }
        list = run("tick 2", "papi %jukeboxer_active_list%");
        // The list shows five entries and counts the remaining two.
        assertTrue(list.matches("(?s).*\n(\\w+ @\\(\\d+,64,0\\), ){5}\\.\\.\\. \\(2 more\\)"), list);
    }
}
