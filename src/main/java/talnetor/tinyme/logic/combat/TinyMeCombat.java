/*
 * Wraps a caller-supplied attack so it runs at most once per value of world.method_8510(). A
 * repeat call with the same value returns false without calling the callback. A successful attack
 * records that value and calls method_23667 with class_1268.field_5808.
 */
package talnetor.tinyme.logic.combat;

import talnetor.tinyme.core.entity.TinyMeEntity;

import java.util.function.BiFunction;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_3218;

public final class TinyMeCombat {
    private final TinyMeEntity entity;

    public TinyMeCombat(TinyMeEntity entity) {
        this.entity = entity;
    }

    /**
     * The -1 start value lets the first call reach the callback unless method_8510 itself returns
     * -1.
     */
    private long lastAttackTime = -1L;

    public boolean tryAttack(class_3218 world, class_1297 target, BiFunction<class_3218, class_1297, Boolean> superTryAttack) {
        if (world.method_8510() == lastAttackTime) {
            return false;
        }
        boolean ok = superTryAttack.apply(world, target);
        if (ok) {
            lastAttackTime = world.method_8510();
            entity.method_23667(class_1268.field_5808, true);
        }
        return ok;
    }
}
