// Stand-in for Minecraft's MoveControl (intermediary class_1335): steps the mob toward the wanted position.
package net.minecraft;

public class class_1335 {
    private final class_1308 entity;
    private double targetX;
    private double targetZ;
    private double speed;
    private boolean moving;

    class_1335(class_1308 entity) {
        this.entity = entity;
    }

    public void method_6239(double x, double y, double z, double speed) {
        // y is dropped in this stub, unlike Minecraft, which keeps a target height.
        this.targetX = x;
        this.targetZ = z;
        this.speed = speed;
        this.moving = true;
    }

    // Each tick the wanted position is used once: the caller asks again to keep moving.
    void tick() {
        if (!this.moving) {
            return;
        }
        this.moving = false;
        double dx = this.targetX - this.entity.method_23317();
        double dz = this.targetZ - this.entity.method_23321();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (this.speed <= 0.0 || distance < 1.0E-4) {
            return;
        }
        double step = this.speed * this.entity.movementSpeed();
        this.entity.setStep(dx / distance * step, dz / distance * step);
    }
}
