// Stand-in for Minecraft's MathHelper (intermediary class_3532).
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    public static double method_15349(double y, double x) {
        // This gives the exact Math.atan2, where Minecraft's version is a table-based
        // approximation.
        return Math.atan2(y, x);
    }

    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int method_15386(float value) {
        return (int) Math.ceil(value);
    }

    public static float method_15393(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }
}
