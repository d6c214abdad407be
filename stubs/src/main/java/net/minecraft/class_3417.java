// Stand-in for Minecraft's SoundEvents (intermediary class_3417).
package net.minecraft;

public final class class_3417 {
    public static final class_6880.class_6883<class_3414> field_20614 = new class_6880.class_6883<>(new class_3414());

    private class_3417() {
    }
}
