/*
 * Runs a timed eat action while method_5968 and method_6052 are both null. It starts when
 * method_6032 is at most 8 or a chain is running. A count-1 copy of the getFoodStack item is shown
 * in the main hand for 32 ticks. Then one item is split off the food stack, its method_7910
 * remainder is stored or dropped, and getHealAmount is applied through method_6025. tickStart
 * counts down and aborts, and tickEnd then tries to start a bite, so both must run each tick in
 * that order. Only the cooldown is saved.
 */
package talnetor.tinyme.logic.food;

import talnetor.tinyme.entity.TinyMeEntity;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3489;
import net.minecraft.class_9334;

public final class TinyMeEating {
    private static final int EAT_COOLDOWN_TICKS = 40;
    private static final int EAT_USE_DURATION_TICKS = 32;

    private final TinyMeEntity entity;
    private int eatCooldownTicks = 0;
    private int eatUseTicks = 0;
    /**
     * Lets eating continue past the 8 threshold. It is set after a bite that leaves method_6032
     * below 20, and cleared at 20, when a target or attacker is present, or by cancel.
     */
    private boolean isEatingChain = false;
    /**
     * Holds a copy of the main hand taken when a bite starts. It is field_8037 when nothing is
     * pending, and cancel uses that to tell whether a restore is still owed.
     */
    private class_1799 cachedMainhandBeforeEat = class_1799.field_8037;

    public TinyMeEating(TinyMeEntity entity) {
        this.entity = entity;
    }

    public void writeNbt(class_11372 view) {
        view.method_71465("food_heal_cd", eatCooldownTicks);
    }

    public void readNbt(class_11368 view) {
        eatCooldownTicks = view.method_71424("food_heal_cd", 0);
    }

    public void tickStart() {
        if (eatCooldownTicks > 0) {
            eatCooldownTicks--;
        }

        // Any non-null method_5968 or method_6052 ends the chain and aborts a running bite without
        // consuming food, putting the cached main hand back.
        if (entity.method_5968() != null || entity.method_6052() != null) {
            isEatingChain = false;
            if (eatUseTicks > 0) {
                eatUseTicks = 0;
                entity.method_6075();
                restoreMainhandAfterEat();
            }
            return;
        }

        if (eatUseTicks > 0) {
            eatUseTicks--;
            // Finishing happens when the counter goes from 1 to 0. With 32 set at start, that is
            // the 32nd tickStart after the bite begins.
            if (eatUseTicks == 0) {
                finishEatIfPossible();
            }
        }
    }

    public void tickEnd() {
        tryStartEating();
    }

    private void tryStartEating() {
        // A fresh start needs no running bite, no cooldown, and method_6032 at most 8. A running
        // chain skips the health check.
        if (eatUseTicks != 0 || eatCooldownTicks != 0) {
            return;
        }
        if (!isEatingChain && entity.method_6032() > 8.0f) {
            return;
        }
        if (entity.method_5968() != null || entity.method_6052() != null) {
            isEatingChain = false;
            return;
        }

        class_1799 food = entity.getFoodStack();
        if (food.method_7960() || food.method_58694(class_9334.field_50075) == null) {
            return;
        }

        // The main hand is cached before the visual copy replaces it. The food stack itself stays
        // untouched until the bite ends.
        cachedMainhandBeforeEat = entity.method_6047().method_7972();
        class_1799 visual = food.method_7972();
        visual.method_7939(1);
        entity.method_5673(class_1304.field_6173, visual);
        entity.method_6019(class_1268.field_5808);
        eatUseTicks = EAT_USE_DURATION_TICKS;
    }

    private void finishEatIfPossible() {
        if (!(entity.method_73183() instanceof class_3218 serverWorld)) {
            restoreMainhandAfterEat();
            return;
        }

        // The food stack is checked again at the end. If it is empty or lacks
        // class_9334.field_50075 by then, the bite gives nothing and only the hand is restored.
        class_1799 food = entity.getFoodStack();
        if (food.method_7960() || food.method_58694(class_9334.field_50075) == null) {
            restoreMainhandAfterEat();
            return;
        }

        // One item is split off with method_7971(1). A separate count-1 copy goes to method_7910,
        // so getHealAmount still reads the split stack.
        class_1799 consumed = food.method_7971(1);
        class_1799 temp = consumed.method_7972();
        temp.method_7939(1);
        class_1799 remainder = temp.method_7910(serverWorld, entity);
        entity.method_6025(getHealAmount(consumed));
        entity.method_6075();
        restoreMainhandAfterEat();

        if (!remainder.method_7960()) {
            class_1799 leftover = entity.tryInsertIntoStorage(remainder);
            if (!leftover.method_7960()) {
                entity.method_5775(serverWorld, leftover);
            }
        }

        // At 20 or more, the chain stops and a 40-tick cooldown starts. Below 20, the cooldown
        // stays 0, so the tickEnd of the same tick starts the next bite at once.
        if (entity.method_6032() >= 20.0f) {
            isEatingChain = false;
            eatCooldownTicks = EAT_COOLDOWN_TICKS;
        } else {
            isEatingChain = true;
            eatCooldownTicks = 0;
        }

        entity.method_73183().method_60511(null, entity.method_23317(), entity.method_23318(), entity.method_23321(),
                class_3417.field_20614, entity.method_5634(), 0.8f, 1.0f);
    }

    /**
     * Returns 8 for three specific items and 6 for items in class_3489.field_49932; anything else
     * gets 2. The first match wins.
     */
    private static float getHealAmount(class_1799 stack) {
        if (stack.method_31574(class_1802.field_8463) || stack.method_31574(class_1802.field_8367)
                || stack.method_31574(class_1802.field_8071)) {
            return 8.0f;
        }
        if (stack.method_31573(class_3489.field_49932)) {
            return 6.0f;
        }
        return 2.0f;
    }

    private void restoreMainhandAfterEat() {
        entity.method_5673(class_1304.field_6173, cachedMainhandBeforeEat);
        cachedMainhandBeforeEat = class_1799.field_8037;
    }

    public void cancel() {
        isEatingChain = false;
        if (entity.method_6115() && entity.method_6058() == class_1268.field_5808) {
            entity.method_6075();
        }
        // The hand is restored only if a bite is running or a cached stack is still held, so
        // calling cancel while idle leaves the main hand as it is.
        if (eatUseTicks > 0 || !cachedMainhandBeforeEat.method_7960()) {
            restoreMainhandAfterEat();
        }
        eatUseTicks = 0;
    }
}
