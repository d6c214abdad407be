// Stand-in for Fabric Loader's game hooks: the host's start runs the mods' entrypoints once per process.
package net.fabricmc.loader.impl.game.minecraft;

import java.io.File;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class Hooks {
    private static boolean mainStarted;
    private static boolean clientStarted;

    private Hooks() {
    }

    public static synchronized void startServer(File runDir, Object gameInstance) {
        if (!mainStarted) {
            mainStarted = true;
            // Runs only the main entrypoints, while Fabric Loader's startServer also runs the
            // server ones and uses runDir.
            FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        }
    }

    public static synchronized void startClient(File runDir, Object gameInstance) {
        startServer(runDir, gameInstance);
        if (!clientStarted) {
            clientStarted = true;
            FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        }
    }
}
