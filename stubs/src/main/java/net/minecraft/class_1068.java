// Stand-in for Minecraft's DefaultSkinHelper (intermediary class_1068): the default skins.
package net.minecraft;

import java.util.UUID;

public final class class_1068 {
    private static final class_8685 STEVE = skin("steve", class_7920.field_41123);
    private static final class_8685 ALEX = skin("alex", class_7920.field_41122);

    private class_1068() {
    }

    private static class_8685 skin(String name, class_7920 model) {
        return new class_8685(new class_12079.class_12081(class_2960.method_60656("textures/entity/player/" + name + ".png")), model);
    }

    public static class_8685 method_62620() {
        return STEVE;
    }

    // The default skin a UUID gets.
    public static class_8685 method_4648(UUID uuid) {
        return (uuid.hashCode() & 1) == 0 ? STEVE : ALEX;
    }
}
