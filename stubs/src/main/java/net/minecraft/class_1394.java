// Stand-in for Minecraft's WanderAroundFarGoal (intermediary class_1394): walks to a random point up to 10 blocks away.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1394 extends class_1352 {
    protected final class_1308 mob;
    private final double speed;
    @Nullable
    private class_243 target;

    public class_1394(class_1308 mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        method_6265(java.util.EnumSet.of(class_4134.field_18405));
    }

    @Override
    public boolean method_6264() {
        // Picks a point every time it is asked, while the game's wander goal starts only by random
        // chance.
        this.target = method_6302();
        return this.target != null;
    }

    @Override
    public void method_6269() {
        this.mob.method_5942().method_6337(this.target.field_1352, this.target.field_1351, this.target.field_1350, this.speed);
    }

    @Nullable
    protected class_243 method_6302() {
        class_5819 random = this.mob.method_59922();
        return new class_243(this.mob.method_23317() + random.method_43048(21) - 10, this.mob.method_23318(), this.mob.method_23321() + random.method_43048(21) - 10);
    }
}
