/*
 * Fabric's main entry point, which only logs a startup line; the client-side optimizers are
 * installed by the separate client initializer.
 */
package net.mcreator.thuliumfabric;

import net.fabricmc.api.ModInitializer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThuliumfabricMod implements ModInitializer {
    /**
     * The no-argument getLogger names this logger after this class, unlike the shared
     * "ThuliumFabric" logger that the client classes use.
     */
    public static final Logger LOGGER = LogManager.getLogger();
    public static final String MODID = "thuliumfabric";

    @Override
    public void onInitialize() {
        LOGGER.info("Initializing ThuliumfabricMod");
    }
}
