/*
 * Starts the mod through Main.loadMods, as fabric.mod.json lists it, and expects each of the five
 * optimizers to act: the sound limit, the dummy profiler, the frequency analysis, the FPS measure
 * and the pool trim.
 */
package net.mcreator.thuliumfabric;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.class_1113;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_3694;
import net.minecraft.class_638;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class LoadingTest {
    @Test
    void entryPointsFromFabricModJsonInstallAllFiveOptimizers() throws Exception {
        class_310 client = new class_310();
        Main.loadMods();
        client.field_1687 = new class_638();
        // 90 block sounds are 10 over the total of 80 that the limiter keeps, so 10 of them are
        // expected to be stopped.
        for (int i = 0; i < 90; i++) {
            client.method_1483().play(new class_1113(class_3419.field_15245));
        }
        for (int i = 0; i < 1001; i++) {
            EventBusOptimizer.trackCallback("hot");
        }
        float[] extra = new float[16];
        GCOptimizer.returnFloatArray(extra);

        for (int tick = 0; tick < 600; tick++) {
            client.tick();
            client.render();
        }
        assertEquals(80, client.method_1483().playing(class_3419.field_15245));
        assertSame(class_3694.field_16280, client.getProfiler());
        assertTrue(EventBusOptimizer.isHighFrequency("hot"));
        assertNotEquals(60.0f, RenderLoopOptimizer.getCurrentFPS());

        // Ticks on to 6000, where the float pool is trimmed and extra is expected to be among the
        // arrays dropped.
        for (int tick = 600; tick < 6000; tick++) {
            client.tick();
        }
        assertNotSame(extra, GCOptimizer.borrowFloatArray());
    }
}
