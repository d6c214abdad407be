/*
 * Random wandering for an untamed entity, built on class_1394. While it rains, only one start
 * check in five passes, because method_43048(5) yields 0 through 4. Destinations chosen by the
 * parent are dropped when the block below them is empty.
 */
package talnetor.tinyme.entity.ai;

import talnetor.tinyme.core.entity.TinyMeEntity;

import net.minecraft.class_1394;
import net.minecraft.class_2338;
import net.minecraft.class_243;

public class TinyMeWanderGoal extends class_1394 {
    private final TinyMeEntity tinyMe;

    public TinyMeWanderGoal(TinyMeEntity entity, double speed) {
        super(entity, speed);
        this.tinyMe = entity;
    }

    @Override
    public boolean method_6264() {
        if (this.tinyMe.method_6181()) {
            return false;
        }
        // Wander less often while it rains.
        if (this.tinyMe.method_73183().method_8419() && this.tinyMe.method_59922().method_43048(5) != 0) {
            return false;
        }
        return super.method_6264();
    }

    @Override
    protected class_243 method_6302() {
        // A null from the parent means no destination, and is passed through.
        class_243 target = super.method_6302();
        if (target == null) {
            return null;
        }
        class_2338 pos = class_2338.method_49638(target);
        // Skip targets with air directly below them.
        if (this.tinyMe.method_73183().method_8320(pos.method_10074()).method_26215()) {
            // Returning null makes this start attempt find no destination, and no wander happens.
            return null;
        }
        return target;
    }
}
