package net.fabricmc.api;

/**
 * Stand-in for Fabric Loader's main entry point type, listed under "main" in fabric.mod.json.
 */
public interface ModInitializer {
    void onInitialize();
}
