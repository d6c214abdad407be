// Stand-in for Minecraft's EntityModelLayers (intermediary class_5602): the player models.
package net.minecraft;

public final class class_5602 {
    public static final class_5601 field_27577 = layer("player", "main");
    public static final class_5601 field_27581 = layer("player_slim", "main");
    public static final class_11677<class_5601> field_61701 = armor("player");
    public static final class_11677<class_5601> field_61697 = armor("player_slim");

    private class_5602() {
    }

    private static class_5601 layer(String id, String name) {
        return new class_5601(class_2960.method_60656(id), name);
    }

    private static class_11677<class_5601> armor(String id) {
        return new class_11677<>(layer(id, "helmet"), layer(id, "chestplate"), layer(id, "leggings"), layer(id, "boots"));
    }
}
