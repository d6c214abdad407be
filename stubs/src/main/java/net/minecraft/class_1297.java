// Stand-in for Minecraft's Entity (intermediary class_1297): position, velocity, rotation, box, ids and tracked data.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    protected static final double GROUND_FRICTION = 0.546;

    protected final class_2945 field_6011;
    public int field_6012;
    public boolean field_5976;
    private final class_1299<?> type;
    private final int id = NEXT_ID.incrementAndGet();
    private final class_5819 random;
    private UUID uuid;
    private final class_1937 world;
    private double x;
    private double y;
    private double z;
    private class_243 velocity = new class_243(0.0, 0.0, 0.0);
    private float yaw;
    private float pitch;
    private boolean onGround;
    private boolean removed;
    private boolean sneaking;
    private boolean sprinting;
    private boolean swimming;
    private boolean invulnerable;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        // Drawn from the world's seeded random, so a world's entities come out the same each run.
        this.random = new class_5819(world.field_9229.nextLong());
        // Minecraft's randomUuid also sets the version and variant bits, but these are raw random
        // longs.
        this.uuid = new UUID(this.random.nextLong(), this.random.nextLong());
        class_2945.class_9222 builder = new class_2945.class_9222();
        this.method_5693(builder);
        this.field_6011 = builder.build();
    }

    protected void method_5693(class_2945.class_9222 builder) {
    }

    public void method_5773() {
        // Only counts age, while Minecraft's tick also runs baseTick.
        this.field_6012++;
    }

    // getType
    public class_1299<?> method_5864() {
        return this.type;
    }

    public int method_5628() {
        return this.id;
    }

    public UUID method_5667() {
        return this.uuid;
    }

    // setUuid
    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    public class_1937 method_73183() {
        return this.world;
    }

    public class_5819 method_59922() {
        return this.random;
    }

    public double method_23317() {
        return this.x;
    }

    public double method_23318() {
        return this.y;
    }

    public double method_23321() {
        return this.z;
    }

    public double method_23320() {
        return this.y + this.method_18377(this.method_18376()).height * 0.85;
    }

    // setPosition
    public void method_5814(double x, double y, double z) {
        // Sets only the coordinates, while Minecraft's setPosition also updates a stored bounding
        // box.
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public float method_36454() {
        return this.yaw;
    }

    public float method_36455() {
        return this.pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        // Stored as given, while Minecraft's setPitch clamps it to between -90 and 90.
        this.pitch = pitch;
    }

    public class_243 method_18798() {
        return this.velocity;
    }

    public void method_18800(double x, double y, double z) {
        this.velocity = new class_243(x, y, z);
    }

    public boolean method_24828() {
        return this.onGround;
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(this.x, this.y, this.z);
    }

    public class_4050 method_18376() {
        return class_4050.field_18076;
    }

    public class_4048 method_18377(class_4050 pose) {
        return this.type.dimensions();
    }

    public class_238 method_5829() {
        return method_18377(method_18376()).method_30231(this.x, this.y, this.z);
    }

    public class_243 method_5828(float tickDelta) {
        double pitchRad = Math.toRadians(this.pitch);
        double yawRad = Math.toRadians(-this.yaw);
        double horizontal = Math.cos(pitchRad);
        return new class_243(Math.sin(yawRad) * horizontal, -Math.sin(pitchRad), Math.cos(yawRad) * horizontal);
    }

    public double method_5649(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_5858(class_1297 other) {
        return method_5649(other.x, other.y, other.z);
    }

    public float method_5739(class_1297 other) {
        return (float) Math.sqrt(method_5858(other));
    }

    public boolean method_5805() {
        return !this.removed;
    }

    // isRemoved
    public boolean method_31481() {
        return this.removed;
    }

    public void method_31472() {
        this.removed = true;
        this.world.removeEntity(this);
    }

    // kill
    public void method_5768(class_3218 world) {
        method_31472();
    }

    public boolean method_5715() {
        return this.sneaking;
    }

    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public void method_5728(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public void method_5796(boolean swimming) {
        this.swimming = swimming;
    }

    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    // isInvulnerable
    public boolean method_5655() {
        return this.invulnerable;
    }

    public abstract boolean method_64397(class_3218 world, class_1282 source, float amount);

    // interact: the host's path for a player's right-click on this entity
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    public boolean method_5757() {
        // Tests the one block at eye height, not Minecraft's box around the eyes.
        return isSolidAt(this.x, method_23320(), this.z);
    }

    public boolean method_30949(class_1297 other) {
        // Never true here, unlike Minecraft's collidesWith for collidable entities.
        return false;
    }

    /**
     * Pushes nothing, unlike Minecraft's pushAwayFrom.
     */
    public void method_5697(class_1297 other) {
    }

    public void method_5783(class_3414 sound, float volume, float pitch) {
    }

    public class_2561 method_5476() {
        // Gives a literal of the type id, not Minecraft's custom or translated name.
        return class_2561.method_43470(this.type.toString());
    }

    // Moves by the velocity: stops on the ground and against solid blocks, then slows by friction.
    protected void move() {
        class_243 v = this.velocity;
        double vx = v.field_1352;
        // Stands in for Minecraft's move and travel, with gravity 0.08 and air drag 0.98, and a
        // fixed ground friction of 0.546 in place of the block's slipperiness times 0.91.
        double vy = this.onGround ? Math.max(0.0, v.field_1351) : v.field_1351 - 0.08;
        double vz = v.field_1350;
        this.field_5976 = isSolidAt(this.x + vx, this.y, this.z + vz) || isSolidAt(this.x + vx, this.y + 1.0, this.z + vz);
        if (this.field_5976) {
            vx = 0.0;
            vz = 0.0;
        }
        double ny = this.y + vy;
        if (vy <= 0.0 && isSolidAt(this.x + vx, ny - 1.0E-7, this.z + vz)) {
            ny = Math.floor(ny - 1.0E-7) + 1.0;
            vy = 0.0;
            this.onGround = true;
        } else {
            this.onGround = false;
        }
        method_5814(this.x + vx, ny, this.z + vz);
        double friction = this.onGround ? GROUND_FRICTION : 0.91;
        this.velocity = new class_243(vx * friction, this.onGround ? 0.0 : vy * 0.98, vz * friction);
    }

    // Whether the block holding this point of the entity's world is solid.
    boolean isSolidAt(double x, double y, double z) {
        return this.world.method_8320(class_2338.method_49637(x, y, z)).method_26212(this.world, null);
    }

    // writeData: the host's save of the whole entity
    public void method_5647(class_11372 view) {
        // Saves only position, rotation and subclass data, while Minecraft's writeData also saves
        // velocity, UUID and more.
        view.put("Pos", new double[]{this.x, this.y, this.z});
        view.put("Rotation", new float[]{this.yaw, this.pitch});
        method_5652(view);
    }

    // readData: the host's load of the whole entity
    public void method_5651(class_11368 view) {
        if (view.get("Pos") instanceof double[] pos) {
            method_5814(pos[0], pos[1], pos[2]);
        }
        if (view.get("Rotation") instanceof float[] rotation) {
            this.yaw = rotation[0];
            this.pitch = rotation[1];
        }
        method_5749(view);
    }

    protected void method_5652(class_11372 view) {
    }

    protected void method_5749(class_11368 view) {
    }

    @Override
    public String toString() {
        return this.type + "#" + this.id + String.format("[%.2f, %.2f, %.2f]", this.x, this.y, this.z);
    }
}
