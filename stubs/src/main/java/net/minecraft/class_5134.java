// Stand-in for Minecraft's EntityAttributes (intermediary class_5134).
package net.minecraft;

public final class class_5134 {
    public static final class_6880<class_1320> field_23716 = attribute("max_health", 20.0);
    public static final class_6880<class_1320> field_23721 = attribute("attack_damage", 2.0);
    public static final class_6880<class_1320> field_23719 = attribute("movement_speed", 0.7);
    public static final class_6880<class_1320> field_23717 = attribute("follow_range", 32.0);

    private class_5134() {
    }

    private static class_6880<class_1320> attribute(String id, double defaultValue) {
        // Unlike Minecraft's, these attributes keep no range to clamp to.
        return new class_6880.class_6883<>(new class_1320(id, defaultValue));
    }
}
