// Stand-in for Minecraft's MobEntity (intermediary class_1308): navigation, move and look controls, target, AI switch.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class class_1308 extends class_1309 {
    private final class_1335 moveControl = new class_1335(this);
    private final class_1333 lookControl = new class_1333(this);
    private final class_1408 navigation = new class_1408(this);
    private final Map<class_7, Float> pathfindingPenalties = new EnumMap<>(class_7.class);
    @Nullable
    private class_1309 target;
    private boolean aiDisabled;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        if (!world.method_8608()) {
            method_5959();
        }
    }

    public static class_5132.class_5133 method_26828() {
        return class_1309.method_26827().add(class_5134.field_23717).add(class_5134.field_23721);
    }

    protected void method_5959() {
    }

    public class_1408 method_5942() {
        return this.navigation;
    }

    public class_1335 method_5962() {
        return this.moveControl;
    }

    public class_1333 method_5988() {
        return this.lookControl;
    }

    public int method_5978() {
        return 40;
    }

    @Nullable
    public class_1309 method_5968() {
        return this.target;
    }

    public void method_5980(@Nullable class_1309 target) {
        this.target = target;
    }

    public void method_5977(boolean aiDisabled) {
        this.aiDisabled = aiDisabled;
    }

    public void method_5941(class_7 nodeType, float penalty) {
        this.pathfindingPenalties.put(nodeType, penalty);
    }

    public boolean method_5974(double distanceSquared) {
        return true;
    }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        // Goes straight to method_5992, skipping the lead and spawn-egg handling that the game's
        // MobEntity.interact does first.
        return method_5992(player, hand);
    }

    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    @Override
    protected void tickAi() {
        if (this.aiDisabled) {
            return;
        }
        // Only the navigation, move and look controls tick here, while the game's MobEntity also
        // ticks sensing and its goal and target selectors.
        this.navigation.tick();
        this.moveControl.tick();
        this.lookControl.tick();
    }
}
