package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

/**
 * Stand-in for Fabric API's world render events: START, fired at the start of each frame by the
 * client's render (class_310).
 */
public final class WorldRenderEvents {
    public static final Event<Start> START = new Event<>();

    public interface Start {
        void onStart(WorldRenderContext context);
    }

    /**
     * The render context handed to each listener; the stand-in frame has nothing to put in it.
     */
    public interface WorldRenderContext {
    }
}
