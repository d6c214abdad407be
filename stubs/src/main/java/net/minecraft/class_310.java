// Stand-in for Minecraft's MinecraftClient (intermediary class_310): a client in the same process as the server, playing as one server player.
package net.minecraft;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.fabricmc.loader.impl.game.minecraft.Hooks;

import org.jetbrains.annotations.Nullable;

public class class_310 {
    private static class_310 instance;

    public final class_638 field_1687 = new class_638();
    public final class_746 field_1724;
    public final class_636 field_1761;
    @Nullable
    public class_239 field_1765;
    // currentScreen
    @Nullable
    public class_437 field_1755;
    private final class_898 entityRenderDispatcher = new class_898();
    private final class_10442 itemModelManager = new class_10442();

    // Starts the client (its mods' entrypoints run once) and joins as the server player, wearing the given skin.
    public class_310(class_3222 serverPlayer, class_8685 skin) {
        instance = this;
        this.field_1724 = new class_746(this.field_1687, skin);
        this.field_1724.method_5826(serverPlayer.method_5667());
        this.field_1687.method_8649(this.field_1724);
        this.field_1761 = new class_636(this, serverPlayer);
        serverPlayer.client = this;
        Hooks.startClient(null, this);
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_10442 method_65386() {
        return this.itemModelManager;
    }

    // getEntityRenderDispatcher
    public class_898 method_1561() {
        return this.entityRenderDispatcher;
    }

    // setScreen: the screen is sized to the window and initialised.
    public void method_1507(@Nullable class_437 screen) {
        this.field_1755 = screen;
        if (screen != null) {
            // Fixed 480 by 270 here, where Minecraft uses the window's scaled size and first calls
            // removed on the old screen.
            screen.method_25423(this, 480, 270);
        }
    }

    // The server opened a menu for this client's player: the client makes its menu from the opening data, fills it from the server's menu and shows its registered screen.
    @SuppressWarnings("unchecked")
    void onOpenScreen(class_1703 serverHandler, class_2561 title, @Nullable Object openingData) {
        if (!(serverHandler.method_17358() instanceof ExtendedScreenHandlerType<?, ?> type)) {
            return;
        }
        class_1703 handler = ((ExtendedScreenHandlerType<class_1703, Object>) type).create(serverHandler.field_7763, this.field_1724.method_31548(), openingData);
        serverHandler.copyContentsTo(handler);
        this.field_1724.field_7512 = handler;
        method_1507(class_3929.createScreen(type, handler, this.field_1724.method_31548(), title));
    }
}
