/*
 * Runs the entity's normal-mode behavior each server tick and on player interaction. A tick first
 * applies the distance teleport fail-safe, which is skipped while sitting and ends the tick if it
 * fires. It then applies the sit constraint, the head-nod animation, combat target upkeep and
 * eating. Combat keeps a locked target while it stays within the chase radius of the owner, and
 * otherwise locks onto what the owner last attacked. Interaction heals a tamed, damaged entity
 * with food; otherwise it drops any lock and opens the TinyMe screen.
 */
package talnetor.tinyme.entity.profiles;

import talnetor.tinyme.entity.TinyMeEntity;
import talnetor.tinyme.entity.constraints.GlobalConstraints;
import talnetor.tinyme.entity.constraints.NormalConstraints;
import talnetor.tinyme.entity.core.TinyMeContext;
import talnetor.tinyme.entity.core.TinyMeProfile;
import talnetor.tinyme.screen.TinyMeScreenHandler;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3489;
import net.minecraft.class_9334;

public class NormalProfile implements TinyMeProfile {

    /**
     * Both enter and exit call resetAllState, so the profile starts from and leaves behind the
     * same reset state.
     */
    @Override
    public void onEnter(TinyMeContext ctx) {
        // Reset entity state
        ctx.getEntity().resetAllState();
    }

    @Override
    public void onExit(TinyMeContext ctx) {
        // Clean up
        ctx.getEntity().resetAllState();
    }

    @Override
    public void tick(TinyMeContext ctx) {
        // 1. Global Constraints (Fail-safes)
        if (!ctx.isSitting() && NormalConstraints.checkTeleportFailSafe(ctx)) return;
        // Runs after the fail-safe, so a sitting entity is never teleported. The tick then
        // continues: the nod animation and eating still run while sitting, and combat returns
        // early on its own.
        GlobalConstraints.checkSit(ctx);

        // 2. Handle Animations / State
        tickState(ctx);

        // 3. Handle Combat (Normal Logic)
        tickCombat(ctx);
        
        // 4. Handle Food (TinyMeEating)
        tickFood(ctx);
    }
    
    /**
     * Counts nodTicks down by one per tick and tilts the pitch. For example, from nodTicks 10 the
     * next four ticks (leaving 9 to 6) add 15 and the following six (leaving 5 to 0) subtract 15.
     */
    private void tickState(TinyMeContext ctx) {
        int nodTicks = ctx.getEntity().getNodTicks();
        if (nodTicks > 0) {
            nodTicks--;
            ctx.getEntity().setNodTicks(nodTicks);
            // Animate head
            float pitchOffset = nodTicks > 5 ? 15.0F : -15.0F;
            ctx.getEntity().method_36457(ctx.getEntity().method_36455() + pitchOffset);
        }
    }

    /**
     * Shield maintenance runs before target handling. The lifecycle step comes before owner
     * assist, so a lock dropped this tick can be replaced in the same tick.
     */
    private void tickCombat(TinyMeContext ctx) {
        if (ctx.isSitting()) return;

        ctx.getShield().serverTick(); // maintenance
        
        tickLockedTargetLifecycle(ctx);
        tickOwnerAssistLock(ctx);
    }

    private void tickLockedTargetLifecycle(TinyMeContext ctx) {
        if (!ctx.getEntity().hasLockedTarget()) return;

        class_1309 locked = ctx.getEntity().getLockedTargetEntity();
        // Drops the lock and the ordinary target when the locked entity can't be resolved, fails
        // method_5805, or is beyond the chase radius measured from the owner rather than from this
        // entity.
        if (locked == null || !locked.method_5805() || !isWithinChase(ctx, locked)) {
            ctx.clearLockedTarget();
            ctx.setTarget(null);
        }
    }

    /**
     * Only acts when nothing is locked. It locks onto the owner's method_6052 entity if that
     * entity is neither this entity nor the owner, passes method_5805, and lies within chase
     * range. The owner's method_6083 value must also differ from the one stored at the last lock.
     * For example, with 120 stored, the same 120 cannot cause a relock after that lock is dropped.
     */
    private void tickOwnerAssistLock(TinyMeContext ctx) {
        if (ctx.getEntity().hasLockedTarget()) return;

        class_1309 owner = ctx.getOwner();
        if (owner == null || !owner.method_5805()) return;

        class_1309 ownerAttacking = owner.method_6052();
        int ownerAttackTime = owner.method_6083();

        if (ownerAttacking == null || ownerAttacking == ctx.getEntity() || ownerAttacking == owner) return;
        
        // Delegate to entity state for history
        int lastAttackTime = ctx.getEntity().getLastOwnerAttackTime();

        if (ownerAttacking.method_5805() && ownerAttackTime != lastAttackTime) {
            // Out of range returns before the time is stored, so the same attack is rechecked
            // every tick and locks once the foe comes within 10 blocks of the owner.
            if (!isWithinChase(ctx, ownerAttacking)) return;
            ctx.getEntity().setLastOwnerAttackTime(ownerAttackTime);
            ctx.setLockedTarget(ownerAttacking);
        }
    }
    
    /**
     * Compares owner-to-target squared distance with CHASE_RADIUS_SQ (100). A target 9 blocks from
     * the owner passes (81) and one 11 blocks away fails (121); with no owner, every target fails.
     */
    private boolean isWithinChase(TinyMeContext ctx, class_1309 target) {
        class_1309 owner = ctx.getOwner();
        if (owner == null) return false;
        double distSq = owner.method_5858(target);
        return distSq <= NormalConstraints.CHASE_RADIUS_SQ;
    }

    /**
     * tickStart and tickEnd run back to back each tick, whether sitting or not.
     */
    private void tickFood(TinyMeContext ctx) {
        ctx.getEating().tickStart();
        ctx.getEating().tickEnd();
    }

    @Override
    public class_1269 onInteract(TinyMeContext ctx, class_1657 player, class_1268 hand) {
        class_1799 heldStack = player.method_5998(hand);
        TinyMeEntity entity = ctx.getEntity();

        // 1. Feeding Logic (Healing)
        if (ctx.isTamed() && !heldStack.method_7960() && heldStack.method_58694(class_9334.field_50075) != null) {
            // Heals only while method_6032 is below method_6063. Otherwise, as with an empty hand,
            // non-food or an untamed entity, the interaction falls through to opening the screen.
            if (entity.method_6032() < entity.method_6063()) {
                // The heal is 2 by default and 6 for stacks in the field_49932 tag. The three
                // listed items give 8, and because that check runs last it wins if a stack matches
                // both.
                float healAmount = 2.0f;
                if (heldStack.method_31573(class_3489.field_49932)) healAmount = 6.0f;
                if (heldStack.method_31574(class_1802.field_8463) || heldStack.method_31574(class_1802.field_8367) || heldStack.method_31574(class_1802.field_8071)) healAmount = 8.0f;

                entity.method_6025(healAmount);
                // The stack shrinks by one unless the player's field_7477 ability flag is set.
                if (!player.method_31549().field_7477) {
                    heldStack.method_7934(1);
                }

                // Pitch is 1.0 plus the difference of two random draws times 0.2; for example,
                // draws of 0.7 and 0.2 give 1.1.
                entity.method_5783(class_3417.field_20614.comp_349(), 1.0F,
                        1.0F + (entity.method_59922().method_43057() - entity.method_59922().method_43057()) * 0.2F);

                return class_1269.field_5812;
            }
        }

        // 2. Open UI
        if (entity.hasLockedTarget()) {
            // Opening the screen first drops any lock and the ordinary target.
            ctx.clearLockedTarget();
            ctx.setTarget(null);
        }
        player.method_17355(new TinyMeScreenFactory(entity));
        return class_1269.field_5812;
    }

    /**
     * Supplies the screen title, builds a TinyMeScreenHandler for this entity, and sends the
     * entity's method_5628 value as the opening data.
     */
    private record TinyMeScreenFactory(TinyMeEntity entity) implements ExtendedScreenHandlerFactory<TinyMeScreenHandler.OpenData> {
        @Override
        public class_2561 method_5476() {
            return class_2561.method_43470("TinyMe");
        }

        @Override
        public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
            return new TinyMeScreenHandler(syncId, playerInventory, entity);
        }

        @Override
        public TinyMeScreenHandler.OpenData getScreenOpeningData(class_3222 player) {
            return new TinyMeScreenHandler.OpenData(entity.method_5628());
        }
    }
}
