// Stand-in for Minecraft's BiomeKeys (intermediary class_1972): the keys of the biomes the mod names, and a few more.
package net.minecraft;

import java.util.List;

public final class class_1972 {
    public static final class_5321<class_1959> field_9451 = key("plains");
    public static final class_5321<class_1959> field_9409 = key("forest");
    public static final class_5321<class_1959> field_34470 = key("meadow");
    public static final class_5321<class_1959> field_9414 = key("flower_forest");
    static final class_5321<class_1959> DESERT = key("desert");
    static final class_5321<class_1959> OCEAN = key("ocean");

    // Every biome of the stand-in world.
    public static final List<class_5321<class_1959>> ALL = List.of(field_9451, field_9409, field_34470, field_9414, DESERT, OCEAN);

    private class_1972() {
    }

    private static class_5321<class_1959> key(String path) {
        return class_5321.method_29179(class_7924.BIOME, class_2960.method_60656(path));
    }
}
