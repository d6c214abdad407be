/*
 * Keeps the tamed entity near its living owner, and does nothing when the world's method_8608
 * check is true or when the entity has a locked target. Each tick it picks one of three actions.
 * When the entity is farther than the threshold (24 blocks in op mode, otherwise
 * NormalConstraints.TELEPORT_THRESHOLD), it tries to teleport to a random standing spot 2 to 4
 * blocks from the owner. When it is moving and within 2 blocks, it stops. When it is beyond about
 * 2.24 blocks, it paths toward the owner. A successful teleport starts a 15-tick cooldown and
 * clears any combat target.
 */
package talnetor.tinyme.entity.ai;

import talnetor.tinyme.entity.TinyMeEntity;
import talnetor.tinyme.entity.constraints.NormalConstraints;

import java.util.EnumSet;

import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3532;

public final class TinyMeFollowOwnerGoal extends class_1352 {
    /**
     * Compared against squared distances, so 4.0 means 2 blocks.
     */
    private static final double COMFORT_RADIUS_SQ = 4.0; // 2.0^2
    private static final int TELEPORT_COOLDOWN_TICKS = 15;
    private static final int TELEPORT_ATTEMPTS = 14;
    private static final double TELEPORT_MIN_RADIUS = 2.0;
    private static final double TELEPORT_MAX_RADIUS = 4.0;

    private final TinyMeEntity entity;
    private final double speed;
    /**
     * Ticks left before another teleport; tryTeleportNearOwner returns at once while this is above
     * zero.
     */
    private int teleportCooldown;

    public TinyMeFollowOwnerGoal(TinyMeEntity entity, double speed) {
        this.entity = entity;
        this.speed = speed;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
    }

    @Override
    public boolean method_6264() {
        if (this.entity.method_73183().method_8608()) {
            return false;
        }
        // A locked combat target takes priority over following.
        if (this.entity.hasLockedTarget()) {
            return false;
        }

        class_1309 owner = this.entity.method_35057();
        if (!this.entity.method_6181() || owner == null || !owner.method_5805()) {
            return false;
        }
        return !this.entity.method_24345();
    }

    @Override
    public boolean method_6266() {
        // Reuses the start check, so the goal ends as soon as any condition fails, for example
        // when a target gets locked.
        return this.method_6264();
    }

    @Override
    public void method_6268() {
        class_1309 owner = this.entity.method_35057();
        if (owner == null || this.entity.method_24345()) {
            this.entity.method_5942().method_6340();
            return;
        }

        // Counts down only while this goal is ticking.
        if (this.teleportCooldown > 0) {
            this.teleportCooldown--;
        }

        double distSq = this.entity.method_5858(owner);

        // Example: in op mode the limit is 24 squared, 576, so a distSq of 600 teleports and skips
        // walking for this tick.
        double maxDist = this.entity.isOpMode() ? 24.0 : NormalConstraints.TELEPORT_THRESHOLD;
        if (distSq > (maxDist * maxDist)) {
            this.tryTeleportNearOwner(new class_243(owner.method_23317(), owner.method_23318(), owner.method_23321()));
            return;
        }

        boolean moving = this.entity.method_5942().method_23966();
        // Inside the comfort radius a moving entity stops; an idle one also stays put, because
        // distSq <= 4 fails the > 5 test below.
        if (moving && distSq <= COMFORT_RADIUS_SQ) {
            this.entity.method_5942().method_6340();
            return;
        }
        // Between distSq 4 and 5 a moving entity keeps its current path. Beyond 5 it re-paths when
        // idle, or every tenth tick count so the path tracks a moving owner.
        if (distSq > 5.0 && (!moving || (this.entity.field_6012 % 10) == 0)) {
            this.entity.method_5942().method_6335(owner, this.speed);
        }
    }

    private void tryTeleportNearOwner(class_243 ownerPos) {
        if (this.teleportCooldown > 0) {
            return;
        }
        if (!(this.entity.method_73183() instanceof class_3218 world)) {
            return;
        }
        // The owner's block must lie within the world border before any spot is sampled.
        if (!world.method_8621().method_11952(class_2338.method_49638(ownerPos))) {
            return;
        }

        // Up to 14 random spots are tried and the first that passes every check is used; if none
        // does, the cooldown stays unset and the next tick tries again.
        for (int i = 0; i < TELEPORT_ATTEMPTS; i++) {
            double angle = this.entity.method_59922().method_43058() * (Math.PI * 2);
            // Random radius spread between 2 and 4 blocks from the owner.
            double radius = class_3532.method_16436(this.entity.method_59922().method_43058(), TELEPORT_MIN_RADIUS, TELEPORT_MAX_RADIUS);
            double x = ownerPos.field_1352 + Math.cos(angle) * radius;
            double z = ownerPos.field_1350 + Math.sin(angle) * radius;

            // Sampling starts at the owner's height; findValidFeetPos then searches two blocks
            // above and below it.
            class_2338 base = class_2338.method_49637(x, ownerPos.field_1351, z);
            class_2338 feet = findValidFeetPos(world, base);
            if (feet == null) {
                continue;
            }

            // Centres the entity on the block horizontally, with its feet at the block's bottom.
            double tx = feet.method_10263() + 0.5;
            double ty = feet.method_10264();
            double tz = feet.method_10260() + 0.5;

            // The entity's own bounding box at the destination must be free of collisions.
            class_238 box = this.entity.method_18377(this.entity.method_18376()).method_30231(tx, ty, tz);
            if (!world.method_8587(this.entity, box)) {
                continue;
            }
            if (!world.method_8621().method_11952(feet)) {
                continue;
            }

            // Cooldown and cleanup happen only when the teleport call reports success.
            if (this.entity.method_6082(tx, ty, tz, false)) {
                this.teleportCooldown = TELEPORT_COOLDOWN_TICKS;
                this.entity.method_5942().method_6340();
                // Clear any stale combat targets after teleport.
                this.entity.clearLockedTarget();
                this.entity.method_5980(null);
                return;
            }
        }
    }

    /**
     * Scans from two blocks above base down to two below and returns the highest match, or null
     * when all five fail.
     */
    private static class_2338 findValidFeetPos(class_3218 world, class_2338 base) {
        for (int dy = 2; dy >= -2; dy--) {
            class_2338 feet = base.method_10086(dy);
            // Feet and head positions must both pass world.method_24794 before their states are
            // read.
            if (!world.method_24794(feet) || !world.method_24794(feet.method_10084())) {
                continue;
            }

            class_2338 ground = feet.method_10074();
            if (!world.method_24794(ground)) {
                continue;
            }
            class_2680 groundState = world.method_8320(ground);
            // The block underneath must pass method_26212 so there is something to stand on.
            if (!groundState.method_26212(world, ground)) {
                continue;
            }

            // Feet and head blocks must both be empty.
            if (!world.method_8320(feet).method_26215() || !world.method_8320(feet.method_10084()).method_26215()) {
                continue;
            }

            // Keep it boring and safe: avoid fluids at feet/head/ground.
            if (!world.method_8316(feet).method_15769() || !world.method_8316(feet.method_10084()).method_15769() || !world.method_8316(ground).method_15769()) {
                continue;
            }

            return feet;
        }
        return null;
    }
}
