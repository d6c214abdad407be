// Stand-in for Minecraft's Path (intermediary class_11): a straight line of one-block nodes to a target.
package net.minecraft;

public class class_11 {
    private final double startX;
    private final double startZ;
    final double targetX;
    final double targetY;
    final double targetZ;
    private final int nodeCount;
    private int currentNodeIndex;

    class_11(class_1297 entity, double targetX, double targetY, double targetZ) {
        this.startX = entity.method_23317();
        this.startZ = entity.method_23321();
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
        this.nodeCount = Math.max(1, (int) Math.ceil(Math.hypot(targetX - this.startX, targetZ - this.startZ)));
    }

    public int method_39() {
        return this.currentNodeIndex;
    }

    // The flat stand-in world has nothing in the way.
    public boolean method_21655() {
        return true;
    }

    // Counts the nodes the entity has passed along the line.
    void update(class_1297 entity) {
        double lineX = this.targetX - this.startX;
        double lineZ = this.targetZ - this.startZ;
        double length = Math.hypot(lineX, lineZ);
        if (length < 1.0E-6) {
            return;
        }
        double travelled = ((entity.method_23317() - this.startX) * lineX + (entity.method_23321() - this.startZ) * lineZ) / length;
        this.currentNodeIndex = Math.max(this.currentNodeIndex, Math.min(this.nodeCount, (int) Math.floor(travelled)));
    }

    boolean reached(class_1297 entity) {
        return Math.hypot(this.targetX - entity.method_23317(), this.targetZ - entity.method_23321()) < 0.45;
    }
}
