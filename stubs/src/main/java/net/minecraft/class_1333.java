// Stand-in for Minecraft's LookControl (intermediary class_1333): turns the mob's yaw and pitch toward what it looks at.
package net.minecraft;

public class class_1333 {
    private final class_1308 entity;
    private double x;
    private double y;
    private double z;
    private float maxYawChange;
    private float maxPitchChange;
    private int lookAtTimer;

    class_1333(class_1308 entity) {
        this.entity = entity;
    }

    public void method_6226(class_1297 target, float maxYawChange, float maxPitchChange) {
        method_6230(target.method_23317(), target.method_23320(), target.method_23321(), maxYawChange, maxPitchChange);
    }

    public void method_6230(double x, double y, double z, float maxYawChange, float maxPitchChange) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.maxYawChange = maxYawChange;
        this.maxPitchChange = maxPitchChange;
        this.lookAtTimer = 2;
    }

    void tick() {
        if (this.lookAtTimer <= 0) {
            return;
        }
        this.lookAtTimer--;
        double dx = this.x - this.entity.method_23317();
        double dy = this.y - this.entity.method_23320();
        double dz = this.z - this.entity.method_23321();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal > 1.0E-5) {
            float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
            // Turns the body yaw here, where the game's look control turns the head yaw and lets
            // the body follow.
            this.entity.method_36456(turn(this.entity.method_36454(), yaw, this.maxYawChange));
        }
        if (horizontal > 1.0E-5 || Math.abs(dy) > 1.0E-5) {
            float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
            this.entity.method_36457(turn(this.entity.method_36455(), pitch, this.maxPitchChange));
        }
    }

    private static float turn(float from, float to, float max) {
        float change = class_3532.method_15393(to - from);
        return from + Math.max(-max, Math.min(max, change));
    }
}
