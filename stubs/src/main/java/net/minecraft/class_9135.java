// Stand-in for Minecraft's PacketCodecs (intermediary class_9135).
package net.minecraft;

public final class class_9135 {
    public static final class_9139<Object, Integer> field_49675 = new class_9139<>() {
    };

    private class_9135() {
    }
}
