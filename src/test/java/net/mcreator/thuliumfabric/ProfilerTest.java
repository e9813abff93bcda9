/*
 * Expects the client's profiler to be swapped for the dummy one only while a world is joined and
 * the debug screen is closed, and to be swapped back while F3 is open.
 */
package net.mcreator.thuliumfabric;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.class_310;
import net.minecraft.class_3694;
import net.minecraft.class_3695;
import net.minecraft.class_638;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class ProfilerTest {
    private final class_310 client = new class_310();

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            client.tick();
        }
    }

    @Test
    void dummyWhileAWorldIsJoinedAndTheDebugScreenClosedTheOwnProfilerWhileItIsOpen() throws Exception {
        // Read before the mods load, so this is the client's own profiler, the one expected
        // whenever no world is joined or the debug screen is open.
        class_3695 own = client.getProfiler();
        Main.loadMods();
        ticks(10);
        assertSame(own, client.getProfiler(), "no world joined");

        client.field_1687 = new class_638();
        ticks(5);
        assertSame(class_3694.field_16280, client.getProfiler());

        client.field_1690.field_1866 = true;
        ticks(5);
        assertSame(own, client.getProfiler(), "F3 open");

        client.field_1690.field_1866 = false;
        ticks(5);
        assertSame(class_3694.field_16280, client.getProfiler());
    }
}
