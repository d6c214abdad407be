/*
 * Sequences per-tick game logic in a fixed order: each tick start runs eating, then the shield's
 * server tick, then the optional combat step, and each tick end runs only eating.
 */
package talnetor.tinyme.logic.tick;

import talnetor.tinyme.logic.defense.TinyMeShield;
import talnetor.tinyme.logic.food.TinyMeEating;

import org.jetbrains.annotations.Nullable;

public final class TinyMeLogicCoordinator {
    private final TinyMeEating eating;
    private final TinyMeShield shield;
    @Nullable
    private final Runnable combatTick;

    public TinyMeLogicCoordinator(TinyMeEating eating, TinyMeShield shield, @Nullable Runnable combatTick) {
        this.eating = eating;
        this.shield = shield;
        this.combatTick = combatTick;
    }

    public void tickStart() {
        eating.tickStart();
        shield.serverTick();
        // Null means no combat step, so it is skipped.
        if (combatTick != null) {
            combatTick.run();
        }
    }

    public void tickEnd() {
        eating.tickEnd();
    }
}
