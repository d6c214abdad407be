// Stand-in for Minecraft's EntityDimensions (intermediary class_4048).
package net.minecraft;

public final class class_4048 {
    final float width;
    final float height;

    private class_4048(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public static class_4048 method_18385(float width, float height) {
        return new class_4048(width, height);
    }

    public class_238 method_30231(double x, double y, double z) {
        double half = this.width / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + this.height, z + half);
    }
}
