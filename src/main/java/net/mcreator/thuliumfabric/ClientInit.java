package net.mcreator.thuliumfabric;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Thulium Client Entry Point (Fabric)
 * 
 * Runs only on the client side.
 */
@Environment(EnvType.CLIENT)
public class ClientInit implements ClientModInitializer {

    /**
     * Registered as the client entry point. It does no setup at present.
     */
    @Override
    public void onInitializeClient() {
        // No initialization logging
    }
}
