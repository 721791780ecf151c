// Stand-in for the mod loader's main entrypoint; the real loader is not served here.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
