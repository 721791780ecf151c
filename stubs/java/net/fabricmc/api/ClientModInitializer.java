// Stand-in for the mod loader's client entrypoint; the real loader is not served here.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
