/*
 * Chooses combat targets for a tamed entity while its owner is alive. A locked target is kept
 * while it is alive and within chase range. Otherwise a current target is kept only if it is a
 * living class_1588 within chase range. With no target, a scan runs at most once every 11 ticks.
 * It tries the owner's attacker, then the owner's own target, then the nearest visible hostile
 * around the owner. The locked target is the state TinyMeFollowOwnerGoal checks before it will
 * start.
 */
package talnetor.tinyme.entity.ai;

import talnetor.tinyme.entity.TinyMeEntity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_1588;
import net.minecraft.class_1937;
import net.minecraft.class_238;

public final class TinyMeGuardTargetGoal extends class_1352 {
    private static final int SCAN_COOLDOWN_TICKS = 10;

    private final TinyMeEntity entity;
    /**
     * Ticks left before the next scan; it only counts down while the entity has no target.
     */
    private int scanCooldown;

    public TinyMeGuardTargetGoal(TinyMeEntity entity) {
        this.entity = entity;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18408));
    }

    @Override
    public boolean method_6264() {
        class_1309 owner = this.entity.method_35057();
        if (!this.entity.method_6181() || owner == null || !owner.method_5805()) {
            return false;
        }
        return !this.entity.method_24345();
    }

    @Override
    public boolean method_6266() {
        return this.method_6264();
    }

    @Override
    public void method_6268() {
        class_1309 owner = this.entity.method_35057();
        // Drops the target when there is no living owner, so nothing is chased on its own account.
        if (owner == null || !owner.method_5805() || this.entity.method_24345()) {
            this.entity.method_5980(null);
            return;
        }

        // Keep attacking a locked target while it stays alive and within chase range.
        if (this.entity.hasLockedTarget()) {
            class_1309 locked = this.entity.getLockedTargetEntity();
            if (locked == null || !locked.method_5805() || !this.entity.isWithinChaseXZ(locked)) {
                this.entity.clearLockedTarget();
                this.entity.method_5980(null);
                return;
            }
            // Restores the locked target if another code path replaced it.
            if (this.entity.method_5968() != locked) {
                this.entity.method_5980(locked);
            }
            return;
        }

        class_1309 current = this.entity.method_5968();
        if (current != null) {
            // Any target that is not a class_1588, such as one set elsewhere, is dropped. The scan
            // then resumes on a later tick.
            if (!current.method_5805() || !(current instanceof class_1588)) {
                this.entity.method_5980(null);
            } else if (!this.entity.isWithinChaseXZ(current)) {
                this.entity.method_5980(null);
            }
            return;
        }

        if (this.scanCooldown > 0) {
            this.scanCooldown--;
            return;
        }
        // Reset before scanning, so even a fruitless scan waits: ten ticks of countdown, then a
        // scan on the eleventh.
        this.scanCooldown = SCAN_COOLDOWN_TICKS;

        // Prefer a hostile mob within engage range that attacked the owner or that the owner attacked.
        class_1309 ownerAttacker = owner.method_6065();
        if (ownerAttacker instanceof class_1588 hostile && hostile.method_5805() && this.entity.isWithinEngageXZ(hostile)) {
            this.entity.method_5980(hostile);
            return;
        }
        class_1309 ownerAttacking = owner.method_6052();
        if (ownerAttacking instanceof class_1588 hostile && hostile.method_5805() && this.entity.isWithinEngageXZ(hostile)) {
            this.entity.method_5980(hostile);
            return;
        }

        class_1937 world = this.entity.method_73183();
        double range = this.entity.isOpMode() ? 24.0 : 10.0;
        // The search box is the owner's box grown 10 blocks sideways (24 in op mode) and 8
        // vertically. Engage range is still checked per mob.
        class_238 search = owner.method_5829().method_1009(range, 8.0, range);
        List<class_1588> hostiles = world.method_8390(class_1588.class, search, class_1309::method_5805);

        class_1588 best = null;
        double bestDistSq = Double.MAX_VALUE;
        for (class_1588 hostile : hostiles) {
            if (!this.entity.isWithinEngageXZ(hostile)) {
                continue;
            }
            // A mob qualifies if the owner or the entity can see it. Distance is horizontal from
            // the owner, and on ties the first one found wins.
            if (owner.method_6057(hostile) || this.entity.method_6057(hostile)) {
                double dx = hostile.method_23317() - owner.method_23317();
                double dz = hostile.method_23321() - owner.method_23321();
                double distSq = dx * dx + dz * dz;
                if (distSq < bestDistSq) {
                    bestDistSq = distSq;
                    best = hostile;
                }
            }
        }

        if (best != null) {
            this.entity.method_5980(best);
        }
    }
}
