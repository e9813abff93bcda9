/*
 * Drives RenderLoopOptimizer with frames of known length and checks the FPS it measures, the level
 * it picks on a client tick, and which frames throttle non-critical work at each level.
 */
package net.mcreator.thuliumfabric;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.class_310;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class RenderTest {
    private final class_310 client = new class_310();

    private void frames(int count, long frameMs) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            Thread.sleep(frameMs);
            client.render();
        }
    }

    @Test
    void levelTwoBelowFortyFpsLevelOneAboveAndTheFramesEachThrottles() throws Exception {
        Main.loadMods();
        frames(1, 0);
        assertEquals(60.0f, RenderLoopOptimizer.getCurrentFPS(), "the first frame only takes the time");

        // Sleeps of 30 ms give about 33 FPS, which is under 40, so the tick after frame 60 is
        // expected to choose level 2, where frames 60 and 62 throttle but 63 does not.
        frames(59, 30);
        client.tick();
        float fps = RenderLoopOptimizer.getCurrentFPS();
        assertTrue(fps > 20 && fps < 40, "average of 30 ms frames: " + fps);
        assertEquals(2, RenderLoopOptimizer.getOptimizationLevel());
        assertTrue(RenderLoopOptimizer.shouldThrottleNonCritical()); // frame 60
        frames(2, 0);
        assertTrue(RenderLoopOptimizer.shouldThrottleNonCritical()); // frame 62
        frames(1, 0);
        assertFalse(RenderLoopOptimizer.shouldThrottleNonCritical()); // frame 63

        // Instant frames up to frame 120 raise the average above 40, so the next tick is expected
        // to pick level 1, which throttles frame 120 but not frame 122.
        frames(57, 0);
        client.tick();
        assertEquals(1, RenderLoopOptimizer.getOptimizationLevel());
        assertTrue(RenderLoopOptimizer.shouldThrottleNonCritical()); // frame 120
        frames(2, 0);
        assertFalse(RenderLoopOptimizer.shouldThrottleNonCritical()); // frame 122
    }
}
