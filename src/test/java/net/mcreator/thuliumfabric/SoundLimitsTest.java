/*
 * Plays sounds in several categories and ticks the client to check the limiter. Nothing is stopped
 * while the total is 80 or fewer. Above 80 only the excess is stopped, taken from categories over
 * their own limit, and stopped sounds leave on the sound system's next tick.
 */
package net.mcreator.thuliumfabric;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.class_1113;
import net.minecraft.class_1144;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class SoundLimitsTest {
    private final class_310 client = new class_310();
    private final class_1144 sounds = client.method_1483();

    private void play(class_3419 category, int count) {
        for (int i = 0; i < count; i++) {
            sounds.play(new class_1113(category));
        }
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            client.tick();
        }
    }

    @Test
    void onlyTheExcessOverEightyIsStoppedAndOnlyInCategoriesOverTheirLimit() throws Exception {
        Main.loadMods();
        play(class_3419.field_15250, 31); // master, limit 30
        play(class_3419.field_15253, 5); // music, limit 2
        play(class_3419.field_15246, 8); // voice, limit 5
        play(class_3419.field_15254, 5); // neutral, limit 10
        // The six counts sum to exactly 80, with master, music, voice and blocks over their own
        // limits.
        play(class_3419.field_15245, 24); // blocks, limit 15
        play(class_3419.field_15251, 7); // hostile, limit 12

        ticks(21);
        assertEquals(24, sounds.playing(class_3419.field_15245), "80 sounds is not over the limit");

        // Five more hostile sounds make 85 and bring hostile to 12, its limit but not over it. The
        // expectations put all 5 stops on blocks, the category furthest over its limit at 9 over,
        // while master, music and voice stay as played.
        play(class_3419.field_15251, 5);
        ticks(20);
        assertEquals(19, sounds.playing(class_3419.field_15245), "5 over 80, taken from blocks");
        assertEquals(12, sounds.playing(class_3419.field_15251), "hostile at its limit");
        assertEquals(31, sounds.playing(class_3419.field_15250));
        assertEquals(5, sounds.playing(class_3419.field_15253));
        assertEquals(8, sounds.playing(class_3419.field_15246));
        assertEquals(5, sounds.playing(class_3419.field_15254));

        ticks(20);
        assertEquals(19, sounds.playing(class_3419.field_15245), "back at 80, nothing more is stopped");
    }
}
