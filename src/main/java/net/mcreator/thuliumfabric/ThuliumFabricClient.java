package net.mcreator.thuliumfabric;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Thulium Fabric Client Entry Point
 *
 * Installs the client-side optimizers.
 */
@Environment(EnvType.CLIENT)
public class ThuliumFabricClient implements ClientModInitializer {
    /**
     * Same logger name as the sound optimizer, so their output shares one logger.
     */
    private static final Logger LOGGER = LogManager.getLogger("ThuliumFabric");

    @Override
    public void onInitializeClient() {
        // Install order follows the numbered steps below. The sound optimizer only registers a
        // tick callback here.
        LOGGER.info("[Thulium Fabric] Client initialization starting...");

        // 1. GC Optimizer
        GCOptimizer.applyEarlyOptimizations();

        // 2. Render Loop Optimizer
        RenderLoopOptimizer.install();

        // 3. Sound Engine Optimizer — Source limiting
        SoundEngineOptimizer.install();

        // 4. Profiler Optimizer
        ProfilerOptimizer.install();

        // 5. Event Bus Optimizer
        EventBusOptimizer.install();

        LOGGER.info("[Thulium Fabric] All optimizers installed.");
    }
}
