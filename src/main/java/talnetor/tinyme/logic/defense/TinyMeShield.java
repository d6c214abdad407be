/*
 * Decides whether the entity blocks a hit with a class_1819 item in its method_6079 slot, then
 * holds the class_1268.field_5810 hand in use for a fixed window. A successful tryBlockDamage arms
 * two tick counters. serverTick, run once per tick, counts them down and calls method_6075 when
 * the window reaches zero. reset clears both counters and stops use only when that hand is the
 * active one.
 */
package talnetor.tinyme.logic.defense;

import talnetor.tinyme.core.entity.TinyMeEntity;

import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1819;
import net.minecraft.class_243;

public final class TinyMeShield {
    private static final int SHIELD_BLOCK_WINDOW_TICKS = 40;
    private static final int SHIELD_COOLDOWN_TICKS = 20;
    private static final double BLOCK_MAX_DISTANCE = 3.0;
    /**
     * Squaring the limit lets it be compared with method_5858 directly: 3.0 becomes 9.0.
     */
    private static final double BLOCK_MAX_DISTANCE_SQ = BLOCK_MAX_DISTANCE * BLOCK_MAX_DISTANCE;
    /**
     * A dot product above 0.0 means the angle between the method_5828 vector and the direction to
     * the attacker is under 90 degrees, whatever their lengths.
     */
    private static final double BLOCK_DOT_THRESHOLD = 0.0;

    private final TinyMeEntity entity;
    private int shieldBlockTicks;
    private int shieldCooldownTicks;

    public TinyMeShield(TinyMeEntity entity) {
        this.entity = entity;
    }

    public void serverTick() {
        if (shieldCooldownTicks > 0) {
            shieldCooldownTicks--;
        }
        if (shieldBlockTicks > 0) {
            shieldBlockTicks--;
            // method_6019 is applied again on every tick, so use stays on the shield hand for the
            // whole window.
            entity.method_6019(class_1268.field_5810);
            if (shieldBlockTicks == 0) {
                entity.method_6075();
            }
        }
    }

    public void reset() {
        shieldBlockTicks = 0;
        shieldCooldownTicks = 0;
        if (entity.method_6115() && entity.method_6058() == class_1268.field_5810) {
            entity.method_6075();
        }
    }

    public boolean tryBlockDamage(class_1282 source, float amount) {
        // The 20-tick cooldown is shorter than the 40-tick window. A second block can therefore be
        // armed while the first window still has 20 ticks left, which restarts the window at 40.
        if (shieldCooldownTicks != 0) {
            return false;
        }

        class_1799 offhand = entity.method_6079();
        if (offhand.method_7960() || !(offhand.method_7909() instanceof class_1819)) {
            return false;
        }
        if (!(source.method_5529() instanceof class_1309 attacker)) {
            return false;
        }
        if (entity.method_5858(attacker) > BLOCK_MAX_DISTANCE_SQ) {
            return false;
        }

        class_243 attackerPos = new class_243(attacker.method_23317(), attacker.method_23320(), attacker.method_23321());
        class_243 selfPos = new class_243(entity.method_23317(), entity.method_23320(), entity.method_23321());
        class_243 toAttacker = attackerPos.method_1020(selfPos);
        // Guards the method_1029 call below: when attacker and entity share a position, the offset
        // has no direction to compare against.
        if (toAttacker.method_1027() <= 1.0e-6) {
            return false;
        }

        class_243 look = entity.method_5828(1.0f);
        double dot = look.method_1026(toAttacker.method_1029());
        if (dot <= BLOCK_DOT_THRESHOLD) {
            return false;
        }

        shieldBlockTicks = SHIELD_BLOCK_WINDOW_TICKS;
        shieldCooldownTicks = SHIELD_COOLDOWN_TICKS;
        entity.method_6019(class_1268.field_5810);
        // Blocking costs the offhand item one point through method_7970 with slot
        // class_1304.field_6171.
        offhand.method_7970(1, entity, class_1304.field_6171);
        return true;
    }
}
