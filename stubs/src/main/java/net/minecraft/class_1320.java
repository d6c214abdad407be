// Stand-in for Minecraft's EntityAttribute (intermediary class_1320).
package net.minecraft;

public final class class_1320 {
    final String id;
    final double defaultValue;

    class_1320(String id, double defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }
}
