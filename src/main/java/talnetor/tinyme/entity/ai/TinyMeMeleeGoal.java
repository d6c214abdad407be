/*
 * Chases and strikes the entity's current target while it is alive and within chase range. Each
 * tick the entity faces the target and re-paths toward it. When the cooldown is zero and the
 * target is within 2.8 blocks, it attacks and then waits 13 ticks with a sword-tagged main-hand
 * item, otherwise 18.
 */
package talnetor.tinyme.entity.ai;

import talnetor.tinyme.entity.TinyMeEntity;

import java.util.EnumSet;

import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_3489;

public final class TinyMeMeleeGoal extends class_1352 {
    private static final double MELEE_RANGE_BLOCKS = 2.8;
    /**
     * 2.8 squared, 7.84.
     */
    private static final double MELEE_RANGE_SQ = MELEE_RANGE_BLOCKS * MELEE_RANGE_BLOCKS;
    private static final int ATTACK_INTERVAL_SWORD_TICKS = 13;
    private static final int ATTACK_INTERVAL_NO_SWORD_TICKS = 18;

    private final TinyMeEntity mob;
    private final double speed;
    private int attackCooldownTicks;

    public TinyMeMeleeGoal(TinyMeEntity mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        return this.isValidTarget();
    }

    @Override
    public boolean method_6266() {
        return this.isValidTarget();
    }

    private boolean isValidTarget() {
        class_1309 target = this.mob.method_5968();
        if (target == null || !target.method_5805()) {
            return false;
        }
        if (this.mob.method_24345()) {
            return false;
        }
        return this.mob.isWithinChaseXZ(target);
    }

    @Override
    public void method_6269() {
        // Cleared on start so the first swing can land on the first tick in range.
        this.attackCooldownTicks = 0;
    }

    @Override
    public void method_6270() {
        this.mob.method_5942().method_6340();
    }

    @Override
    public void method_6268() {
        class_1309 target = this.mob.method_5968();
        if (target == null) {
            return;
        }

        this.mob.method_5988().method_6226(target, 30.0f, 30.0f);
        // The entity keeps moving toward the target even while in range and cooling down.
        this.mob.method_5942().method_6335(target, this.speed);

        // After an attack with cooldown 13, thirteen ticks count down and the next swing comes on
        // the fourteenth.
        if (this.attackCooldownTicks > 0) {
            this.attackCooldownTicks--;
            return;
        }

        double distSq = this.mob.method_5858(target);
        if (distSq <= MELEE_RANGE_SQ) {
            // Out of range the cooldown stays at zero, so a swing happens on the first tick the
            // target comes within range.
            this.mob.tryAttack(target);

            // The main-hand item is checked against tag class_3489.field_42611. The cooldown is
            // set whatever tryAttack returns.
            boolean hasSword = !this.mob.method_6047().method_7960() && this.mob.method_6047().method_31573(class_3489.field_42611);
            this.attackCooldownTicks = hasSword ? ATTACK_INTERVAL_SWORD_TICKS : ATTACK_INTERVAL_NO_SWORD_TICKS;
        }
    }
}
