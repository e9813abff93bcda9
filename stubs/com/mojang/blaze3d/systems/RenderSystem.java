package com.mojang.blaze3d.systems;

/**
 * Stand-in for the game's render system: knows the thread that the game made its render thread.
 */
public final class RenderSystem {
    private static Thread renderThread;

    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }
}
