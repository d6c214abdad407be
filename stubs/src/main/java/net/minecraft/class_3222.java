// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): a player on the stand-in server.
package net.minecraft;

import java.util.OptionalInt;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;

import org.jetbrains.annotations.Nullable;

public class class_3222 extends class_1657 {
    private int screenHandlerSyncId;
    // The client playing as this player in the same process, if one has joined.
    @Nullable
    class_310 client;

    public class_3222(class_3218 world, boolean creative) {
        super(world);
        method_31549().field_7477 = creative;
        method_31549().field_7480 = creative;
    }

    @Override
    public OptionalInt method_17355(@Nullable class_3908 factory) {
        if (factory == null) {
            return OptionalInt.empty();
        }
        if (this.field_7512 != null) {
            method_7346();
        }
        this.screenHandlerSyncId = this.screenHandlerSyncId % 100 + 1;
        class_1703 handler = factory.createMenu(this.screenHandlerSyncId, method_31548(), this);
        if (handler == null) {
            return OptionalInt.empty();
        }
        this.field_7512 = handler;
        if (this.client != null) {
            Object openingData = factory instanceof ExtendedScreenHandlerFactory<?> extended ? extended.getScreenOpeningData(this) : null;
            // The client's menu opens by a direct call here, where Minecraft sends an open-screen
            // packet instead.
            this.client.onOpenScreen(handler, factory.method_5476(), openingData);
        }
        return OptionalInt.of(this.screenHandlerSyncId);
    }
}
