// Stand-in for Minecraft's LazyEntityReference (intermediary class_10583): an entity known by UUID, found when asked.
package net.minecraft;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public final class class_10583<T> {
    private final UUID uuid;

    private class_10583(UUID uuid) {
        this.uuid = uuid;
    }

    public static <T> class_10583<T> method_73300(UUID uuid) {
        return new class_10583<>(uuid);
    }

    public UUID method_66263() {
        return this.uuid;
    }

    @Nullable
    T resolve(class_1937 world, Class<T> type) {
        class_1297 entity = world.method_66347(this.uuid);
        return type.isInstance(entity) ? type.cast(entity) : null;
    }
}
