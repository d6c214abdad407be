// Stand-in for Minecraft's EntityNavigation (intermediary class_1408): follows a straight path by driving the move control.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1408 {
    private final class_1308 entity;
    @Nullable
    private class_11 path;
    private double speed;

    class_1408(class_1308 entity) {
        this.entity = entity;
    }

    public boolean method_6337(double x, double y, double z, double speed) {
        // Always makes a straight path and returns true, while the game searches a path around
        // blocks and returns false when it finds none.
        this.path = new class_11(this.entity, x, y, z);
        this.speed = speed;
        return true;
    }

    public boolean method_6335(class_1297 target, double speed) {
        return method_6337(target.method_23317(), target.method_23318(), target.method_23321(), speed);
    }

    public class_11 method_6349(class_1297 target, int distance) {
        return new class_11(this.entity, target.method_23317(), target.method_23318(), target.method_23321());
    }

    @Nullable
    public class_11 method_6345() {
        return this.path;
    }

    public void method_6340() {
        this.path = null;
    }

    void tick() {
        if (this.path == null) {
            return;
        }
        this.path.update(this.entity);
        if (this.path.reached(this.entity)) {
            this.path = null;
            return;
        }
        this.entity.method_5962().method_6239(this.path.targetX, this.path.targetY, this.path.targetZ, this.speed);
    }
}
