package net.minecraft;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

/**
 * Stand-in for the game's client: what the mod reads of it, and the tick and the frame that the
 * host runs, so the tests and the start drive the mod the same way.
 */
public class class_310 {
    private static class_310 instance;

    /** The world joined; null until one is joined. */
    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    private final class_1144 soundManager = new class_1144();
    private class_3695 profiler = new class_3693();
    private final WorldRenderEvents.WorldRenderContext renderContext = new WorldRenderEvents.WorldRenderContext() {
    };

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_3695 getProfiler() {
        return profiler;
    }

    /**
     * One client tick: START_CLIENT_TICK, the sound system's tick, END_CLIENT_TICK.
     */
    public void tick() {
        ClientTickEvents.START_CLIENT_TICK.fire(listener -> listener.onStartTick(this));
        profiler.method_15396("sound");
        soundManager.tick();
        profiler.method_15407();
        ClientTickEvents.END_CLIENT_TICK.fire(listener -> listener.onEndTick(this));
    }

    /**
     * One frame: WorldRenderEvents.START; the host swaps the buffers.
     */
    public void render() {
        WorldRenderEvents.START.fire(listener -> listener.onStart(renderContext));
    }
}
