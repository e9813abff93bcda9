/*
 * Tracks frame rate and sets OpenGL state through Fabric API event hooks. At the start of each
 * world render, the listener counts the frame and updates a smoothed FPS value. It also applies GL
 * hints once on the render thread and disables GL_DITHER whenever it is enabled. An
 * end-of-client-tick listener reads the shared frame counter and switches optimizationLevel
 * between 1 and 2, depending on whether the smoothed FPS is below 40, then logs stats.
 * shouldThrottleNonCritical combines the level with the frame counter to decide which frames to
 * skip.
 */
package net.mcreator.thuliumfabric;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;

/**
 * Render Pipeline & OpenGL Optimizer for Thulium Fabric.
 * 
 * Applies GL state optimizations and adaptive render throttling
 * via Fabric API event hooks (no mixins).
 */
@Environment(EnvType.CLIENT)
public class RenderLoopOptimizer {

    private static final Logger LOGGER = LogManager.getLogger("ThuliumFabric");

    private static int renderTickCounter = 0;
    private static long lastFrameTimeNano = 0;
    private static float currentFPS = 60.0f;
    private static int optimizationLevel = 1;
    private static final float FPS_THRESHOLD_AGGRESSIVE = 40.0f;

    private static boolean glHintsSet = false;
    private static long totalFrames = 0;

    public static void install() {
        WorldRenderEvents.START.register(context -> {
            renderTickCounter++;
            totalFrames++;

            long now = System.nanoTime();
            // The first frame only records its timestamp, because there is no earlier frame to
            // measure against.
            if (lastFrameTimeNano > 0) {
                long frameDelta = now - lastFrameTimeNano;
                // A zero or negative delta is skipped, which avoids dividing by zero.
                if (frameDelta > 0) {
                    float instantFPS = 1_000_000_000.0f / frameDelta;
                    // This is an exponential moving average. For example, a 20,000,000 ns delta
                    // gives 50 FPS, and a current value of 60 becomes 60*0.9 + 50*0.1 = 59.
                    currentFPS = currentFPS * 0.9f + instantFPS * 0.1f;
                }
            }
            lastFrameTimeNano = now;

            // If setGLHints is called off the render thread, it returns without setting
            // glHintsSet, so it is tried again on the next frame.
            if (!glHintsSet) {
                setGLHints();
            }

            optimizePreWorldRender();
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // These checks use the frame count at the moment the tick ends, so they fire only on
            // ticks when that count is a positive multiple of 60 (or 1800 for the stats log).
            if (renderTickCounter % 60 == 0 && renderTickCounter > 0) {
                updateOptimizationLevel();
            }

            if (renderTickCounter % 1800 == 0 && renderTickCounter > 0) {
                logStats();
            }
        });

        LOGGER.info("[Thulium/Render] Render optimizer installed (Fabric, no-mixin).");
    }

    public static boolean shouldThrottleNonCritical() {
        if (optimizationLevel >= 2) {
            // At level 2 every even frame returns true, which is half of all frames; at level 1
            // every third frame does. For example, a counter of 4 gives true only at level 2, and
            // 6 gives true at both levels.
            return (renderTickCounter & 1) == 0;
        } else {
            return (renderTickCounter % 3) == 0;
        }
    }

    public static float getCurrentFPS() {
        return currentFPS;
    }

    public static int getOptimizationLevel() {
        return optimizationLevel;
    }

    private static void setGLHints() {
        if (!RenderSystem.isOnRenderThread()) return;

        try {
            GL11.glHint(GL11.GL_FOG_HINT, GL11.GL_FASTEST);

            try {
                // Each GL call has its own try, so one failing call does not skip the calls after
                // it.
                GL11.glHint(GL20.GL_FRAGMENT_SHADER_DERIVATIVE_HINT, GL11.GL_FASTEST);
            } catch (Exception ignored) {
            }

            try {
                GL11.glDisable(GL11.GL_DITHER);
            } catch (Exception ignored) {
            }
            try {
                GL11.glDisable(GL11.GL_LINE_SMOOTH);
            } catch (Exception ignored) {
            }
            try {
                GL11.glDisable(GL11.GL_POINT_SMOOTH);
            } catch (Exception ignored) {
            }
            try {
                GL11.glDisable(GL13.GL_MULTISAMPLE);
            } catch (Exception ignored) {
            }

            glHintsSet = true;
            LOGGER.info("[Thulium/Render] GL hints set.");
        } catch (Exception e) {
            // The flag is set even after a failure, so the hint calls are not retried on every
            // frame.
            glHintsSet = true;
        }
    }

    private static void optimizePreWorldRender() {
        if (!RenderSystem.isOnRenderThread()) return;

        try {
            // This check repeats every frame, while setGLHints disables dithering only once.
            if (GL11.glIsEnabled(GL11.GL_DITHER)) {
                GL11.glDisable(GL11.GL_DITHER);
            }
        } catch (Exception ignored) {
        }
    }

    private static void updateOptimizationLevel() {
        int old = optimizationLevel;

        // The comparison is strict: exactly 40 FPS keeps level 1, and only values below 40 select
        // level 2.
        if (currentFPS < FPS_THRESHOLD_AGGRESSIVE) {
            optimizationLevel = 2;
        } else {
            optimizationLevel = 1;
        }

        if (old != optimizationLevel) {
            LOGGER.info("[Thulium/Render] Level: {} -> {} (FPS: {})", old, optimizationLevel, (int) currentFPS);
        }
    }

    private static void logStats() {
        LOGGER.info("[Thulium/Render] FPS:{} Level:{} Frames:{}", (int) currentFPS, optimizationLevel, totalFrames);
        // totalFrames is reset after each log, so every logged count covers only the frames since
        // the previous log.
        totalFrames = 0;
    }
}
