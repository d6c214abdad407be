// Stand-in for Minecraft's Vec3d (intermediary class_243): an immutable 3D vector.
package net.minecraft;

public class class_243 implements class_2374 {
    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    @Override
    public double method_10216() {
        return this.field_1352;
    }

    @Override
    public double method_10214() {
        return this.field_1351;
    }

    @Override
    public double method_10215() {
        return this.field_1350;
    }

    public class_243 method_1019(class_243 other) {
        return new class_243(this.field_1352 + other.field_1352, this.field_1351 + other.field_1351, this.field_1350 + other.field_1350);
    }

    public class_243 method_1020(class_243 other) {
        return new class_243(this.field_1352 - other.field_1352, this.field_1351 - other.field_1351, this.field_1350 - other.field_1350);
    }

    public class_243 method_1021(double factor) {
        return new class_243(this.field_1352 * factor, this.field_1351 * factor, this.field_1350 * factor);
    }

    public double method_1026(class_243 other) {
        return this.field_1352 * other.field_1352 + this.field_1351 * other.field_1351 + this.field_1350 * other.field_1350;
    }

    public double method_1027() {
        return method_1026(this);
    }

    public class_243 method_1029() {
        double length = Math.sqrt(method_1027());
        return length < 1.0E-5 ? new class_243(0.0, 0.0, 0.0) : method_1021(1.0 / length);
    }

    public double method_37267() {
        return Math.sqrt(this.field_1352 * this.field_1352 + this.field_1350 * this.field_1350);
    }

    @Override
    public String toString() {
        // Rounds to two decimals, unlike Minecraft, which prints each coordinate's full double
        // value.
        return String.format("(%.2f, %.2f, %.2f)", this.field_1352, this.field_1351, this.field_1350);
    }
}
