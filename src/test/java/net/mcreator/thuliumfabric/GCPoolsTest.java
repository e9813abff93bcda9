/*
 * Checks the pools of GCOptimizer: a returned object comes back, cleared, on the next borrow of
 * its kind. The float pool is filled to its cap of 128 and then cut to 64 on the 6000th tick.
 */
package net.mcreator.thuliumfabric;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import net.minecraft.class_310;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class GCPoolsTest {
    private final class_310 client = new class_310();

    @Test
    void eachPoolTakesBackOnlyItsKindClearedUpToTwiceItsSizeAndIsTrimmedEverySixThousandTicks() throws Exception {
        Main.loadMods();
        float[] floats = GCOptimizer.borrowFloatArray();
        floats[3] = 1f;
        GCOptimizer.returnFloatArray(floats);
        // The 8-long array and the null are expected to be refused, so the next borrow still hands
        // back floats. This also shows that the pool gives out the array it took in last.
        GCOptimizer.returnFloatArray(new float[8]);
        GCOptimizer.returnFloatArray(null);
        assertSame(floats, GCOptimizer.borrowFloatArray());
        assertEquals(0f, floats[3]);

        int[] ints = GCOptimizer.borrowIntArray();
        ints[0] = 7;
        GCOptimizer.returnIntArray(ints);
        GCOptimizer.returnIntArray(new int[5]);
        assertSame(ints, GCOptimizer.borrowIntArray());
        assertEquals(0, ints[0]);

        ArrayList<String> list = GCOptimizer.borrowList();
        list.add("x");
        GCOptimizer.returnList(list);
        assertSame(list, GCOptimizer.borrowList());
        assertTrue(list.isEmpty());

        StringBuilder sb = GCOptimizer.borrowStringBuilder();
        sb.append("y".repeat(5000));
        GCOptimizer.returnStringBuilder(sb);
        assertSame(sb, GCOptimizer.borrowStringBuilder());
        assertEquals(0, sb.length());
        // Appending 5000 characters grew the builder past 4096, so the pool is expected to shrink
        // its capacity when it takes the builder back.
        assertTrue(sb.capacity() <= 4096);

        float[] last = new float[16];
        for (int i = 0; i < 64; i++) { // 63 left after the borrow above, 127 after this
            GCOptimizer.returnFloatArray(new float[16]);
        }
        GCOptimizer.returnFloatArray(last); // 128, the cap
        GCOptimizer.returnFloatArray(new float[16]);
        assertSame(last, GCOptimizer.borrowFloatArray(), "a full pool drops what is returned");

        GCOptimizer.returnFloatArray(last);
        // The borrow above left 127 arrays, and returning last makes 128. The pool is unchanged
        // after 5999 ticks, and the 6000th tick is expected to trim it to 64, dropping last, the
        // most recently returned.
        for (int tick = 0; tick < 5999; tick++) {
            client.tick();
        }
        assertSame(last, GCOptimizer.borrowFloatArray());
        GCOptimizer.returnFloatArray(last);
        client.tick();
        assertNotSame(last, GCOptimizer.borrowFloatArray(), "trimmed back to 64");
    }
}
