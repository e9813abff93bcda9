/*
 * Checks how EventBusOptimizer sorts callback ids by the trackCallback calls counted between
 * analyses that run on client ticks. After 600 ticks, an id with more than 1000 calls is expected
 * to be marked high frequency, and a marked id is expected to throttle when its count is even. The
 * mods must load first, because their listeners are what the ticks drive.
 */
package net.mcreator.thuliumfabric;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.class_310;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class EventBusTest {
    private final class_310 client = new class_310();

    private void track(String id, int calls) {
        for (int i = 0; i < calls; i++) {
            EventBusOptimizer.trackCallback(id);
        }
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            client.tick();
        }
    }

    @Test
    void overAThousandCallsInSixHundredTicksMarksAnIdThatThenThrottlesOnEvenCounts() throws Exception {
        Main.loadMods();
        // 1001 is one over the threshold and 1000 is exactly on it, so the pair shows that the
        // comparison is strictly greater.
        track("hot", 1001);
        track("edge", 1000);
        ticks(599);
        assertFalse(EventBusOptimizer.isHighFrequency("hot"), "no analysis yet");
        assertFalse(EventBusOptimizer.shouldThrottle("hot"));

        ticks(1);
        assertTrue(EventBusOptimizer.isHighFrequency("hot"));
        assertFalse(EventBusOptimizer.isHighFrequency("edge"));
        assertFalse(EventBusOptimizer.shouldThrottle("edge"));
        assertFalse(EventBusOptimizer.shouldThrottle("unknown"));
        // The analysis is expected to reset the count of hot to 0, which is even; each tracked
        // call after that flips the answer.
        assertTrue(EventBusOptimizer.shouldThrottle("hot"), "count reset to 0");
        track("hot", 1);
        assertFalse(EventBusOptimizer.shouldThrottle("hot"));
        track("hot", 1);
        assertTrue(EventBusOptimizer.shouldThrottle("hot"));

        EventBusOptimizer.invalidateCache();
        assertFalse(EventBusOptimizer.isHighFrequency("hot"));
        assertFalse(EventBusOptimizer.shouldThrottle("hot"));

        track("hot", 1001);
        ticks(600);
        assertTrue(EventBusOptimizer.isHighFrequency("hot"));
        ticks(600);
        assertFalse(EventBusOptimizer.isHighFrequency("hot"), "each window counts anew");
    }
}
