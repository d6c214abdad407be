/*
 * Runs the entity's OP mode. On entry it resets state, fills five equipment slots with new items,
 * adds an attribute modifier and applies two effects. On exit it resets state, removes that
 * modifier and empties the same five slots. A tick applies a wider teleport fail-safe, then the
 * sit constraint, and stops there while sitting. Otherwise it refreshes the effects and nod
 * animation, keeps or picks a locked target using the entity's horizontal range checks, and jumps
 * when blocked while navigating. Interaction heals with any food, or else drops the lock and opens
 * the OP-titled screen.
 */
package talnetor.tinyme.entity.profiles;

import talnetor.tinyme.entity.TinyMeEntity;
import talnetor.tinyme.entity.constraints.GlobalConstraints;
import talnetor.tinyme.entity.core.TinyMeContext;
import talnetor.tinyme.entity.core.TinyMeProfile;
import talnetor.tinyme.screen.TinyMeScreenHandler;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_5134;
import net.minecraft.class_9334;

public class OpProfile implements TinyMeProfile {

    /**
     * 24 squared is 576, so an owner 25 blocks away (625) triggers the fail-safe while one 24
     * blocks away does not.
     */
    private static final double OP_MAX_DISTANCE_SQ = 24.0 * 24.0;
    private static final int OP_SPEED_AMPLIFIER = 1;
    private static final int OP_JUMP_AMPLIFIER = 5;
    /**
     * Effects last 60 ticks but are reapplied on every non-sitting tick, so they stay up while
     * active and lapse within 60 ticks once refreshing stops.
     */
    private static final int OP_EFFECT_REFRESH_TICKS = 60;
    private static final class_2960 OP_ATTACK_MOD_ID = class_2960.method_60655("tinyme", "op_attack");
    /**
     * The modifier adds whatever amount lifts the attribute's base value up to this figure.
     */
    private static final double OP_DAMAGE_TARGET = 99999.0;

    @Override
    public void onEnter(TinyMeContext ctx) {
        ctx.getEntity().resetAllState();
        applyOpGear(ctx);
        applyOpAttackModifier(ctx);
        refreshOpEffects(ctx);
    }

    @Override
    public void onExit(TinyMeContext ctx) {
        // Clean up OP artifacts
        ctx.getEntity().resetAllState();
        // Only the modifier with OP_ATTACK_MOD_ID is removed; the effects applied on entry are not
        // removed here and run out on their own.
        removeOpAttackModifier(ctx);
        // Clear the OP gear
        ctx.getEntity().method_5673(class_1304.field_6169, class_1799.field_8037);
        ctx.getEntity().method_5673(class_1304.field_6174, class_1799.field_8037);
        ctx.getEntity().method_5673(class_1304.field_6172, class_1799.field_8037);
        ctx.getEntity().method_5673(class_1304.field_6166, class_1799.field_8037);
        ctx.getEntity().method_5673(class_1304.field_6173, class_1799.field_8037);
    }

    @Override
    public void tick(TinyMeContext ctx) {
        // 1. Fail-safes
        if (!ctx.isSitting() && checkTeleportFailSafe(ctx)) return;

        // Sitting stops navigation and clears targets
        GlobalConstraints.checkSit(ctx);
        // Unlike the normal profile, a sitting entity skips the effect refresh, animation, combat
        // and jumping entirely.
        if (ctx.isSitting()) return;

        // 2. Standard Tick Logic (Animations)
        tickState(ctx);

        // 3. Combat
        tickCombat(ctx);

        // 4. Smart Jumps
        tickSmartJump(ctx);
    }

    /**
     * Follows the same steps as the normal fail-safe but with the 24-block threshold. True is
     * returned only inside the class_3218 branch, so on any other world the state is reset and the
     * tick carries on.
     */
    private boolean checkTeleportFailSafe(TinyMeContext ctx) {
        class_1309 owner = ctx.getOwner();
        if (owner == null) return false;
        double distSq = ctx.getEntity().method_5858(owner);
        if (distSq > OP_MAX_DISTANCE_SQ) {
             ctx.stopNavigation();
             ctx.clearLockedTarget();
             ctx.setTarget(null);
             ctx.getEntity().resetAllState();
             
             // Try random spots around the owner, then the owner's position
             if (ctx.getWorld() instanceof class_3218 world) {
                for (int i = 0; i < 10; i++) {
                    double angle = world.field_9229.method_43058() * 2 * Math.PI;
                    // Picks a random angle and a radius from 2 up to just under 4. For example,
                    // draws of 0.25 and 0.5 give angle π/2 and radius 3, which is the owner's X
                    // with Z plus 3.
                    double radius = 2.0 + world.field_9229.method_43058() * 2.0;
                    double x = owner.method_23317() + Math.cos(angle) * radius;
                    double z = owner.method_23321() + Math.sin(angle) * radius;
                    double y = owner.method_23318();
                    
                    if (ctx.tryTeleport(x, y, z)) return true;
                }
                ctx.tryTeleport(owner.method_23317(), owner.method_23318(), owner.method_23321());
                return true;
            }
        }
        return false;
    }
    
    private void tickState(TinyMeContext ctx) {
        // The effects are refreshed each time this runs, before the nod step.
        refreshOpEffects(ctx);
        int nodTicks = ctx.getEntity().getNodTicks();
        if (nodTicks > 0) {
            nodTicks--;
            ctx.getEntity().setNodTicks(nodTicks);
            float pitchOffset = nodTicks > 5 ? 15.0F : -15.0F;
            ctx.getEntity().method_36457(ctx.getEntity().method_36455() + pitchOffset);
        }
    }

    private void tickCombat(TinyMeContext ctx) {
        if (ctx.isSitting()) return;

        ctx.getShield().serverTick();
        
        // Same lifecycle as the normal profile, with the entity's XZ range checks
        tickLockedTargetLifecycle(ctx);
        tickOwnerAssistLock(ctx);
    }
    
    private void tickLockedTargetLifecycle(TinyMeContext ctx) {
        if (!ctx.getEntity().hasLockedTarget()) return;

        class_1309 locked = ctx.getEntity().getLockedTargetEntity();
        // Uses the entity's own isWithinChaseXZ instead of an owner-based squared distance. The
        // lock ends when the target can't be resolved, fails method_5805, or falls outside that
        // range.
        if (locked == null || !locked.method_5805() || !ctx.getEntity().isWithinChaseXZ(locked)) {
            ctx.clearLockedTarget();
            ctx.setTarget(null);
        }
    }

    private void tickOwnerAssistLock(TinyMeContext ctx) {
        if (ctx.getEntity().hasLockedTarget()) return;

        class_1309 owner = ctx.getOwner();
        if (owner == null || !owner.method_5805()) return;

        class_1309 ownerAttacking = owner.method_6052();
        int ownerAttackTime = owner.method_6083();

        if (ownerAttacking == null || ownerAttacking == ctx.getEntity() || ownerAttacking == owner) return;
        
        int lastAttackTime = ctx.getEntity().getLastOwnerAttackTime();

        if (ownerAttacking.method_5805() && ownerAttackTime != lastAttackTime) {
            // Picking a new lock uses isWithinEngageXZ, while keeping one uses isWithinChaseXZ.
            // Out of range returns before the time is stored, so the attack is retried on the next
            // tick.
            if (!ctx.getEntity().isWithinEngageXZ(ownerAttacking)) return;
            ctx.getEntity().setLastOwnerAttackTime(ownerAttackTime);
            ctx.setLockedTarget(ownerAttacking);
        }
    }

    private void tickSmartJump(TinyMeContext ctx) {
        TinyMeEntity entity = ctx.getEntity();
        // A jump is triggered only when field_5976 is set and the navigation's method_23966 holds.
        // The early return covers the case where method_24828 holds without field_5976.
        if (entity.method_24828() && !entity.field_5976) return;

        // Jump when blocked horizontally while navigating
        if (entity.field_5976 && entity.method_5942().method_23966()) {
            entity.method_5993().method_6233();
        }
    }
    
    /**
     * Creates new stacks on every call, so each entry places fresh items into the same five slots
     * that onExit empties.
     */
    private void applyOpGear(TinyMeContext ctx) {
        class_1799 helmet = new class_1799(class_1802.field_22027);
        class_1799 chest = new class_1799(class_1802.field_22028);
        class_1799 legs = new class_1799(class_1802.field_22029);
        class_1799 boots = new class_1799(class_1802.field_22030);
        class_1799 sword = new class_1799(class_1802.field_22022);

        ctx.getEntity().method_5673(class_1304.field_6169, helmet);
        ctx.getEntity().method_5673(class_1304.field_6174, chest);
        ctx.getEntity().method_5673(class_1304.field_6172, legs);
        ctx.getEntity().method_5673(class_1304.field_6166, boots);
        ctx.getEntity().method_5673(class_1304.field_6173, sword);
    }
    
    /**
     * Removes any earlier copy of the modifier first, so re-entering does not leave two under one
     * id. It then adds max(0, 99999 - base): with a base of 2.0 the amount is 99997, and a base
     * above 99999 gives 0.
     */
    private void applyOpAttackModifier(TinyMeContext ctx) {
        class_1324 inst = ctx.getEntity().method_5996(class_5134.field_23721);
        if (inst == null) return;
        class_1322 existing = inst.method_6199(OP_ATTACK_MOD_ID);
        if (existing != null) inst.method_6200(OP_ATTACK_MOD_ID);
        double base = inst.method_6201();
        double add = Math.max(0.0, OP_DAMAGE_TARGET - base);
        inst.method_26837(new class_1322(OP_ATTACK_MOD_ID, add, class_1322.class_1323.field_6328));
    }
    
    private void removeOpAttackModifier(TinyMeContext ctx) {
        class_1324 inst = ctx.getEntity().method_5996(class_5134.field_23721);
        // Removal runs only when a modifier with that id is present, and does nothing if the
        // attribute is missing.
        if (inst != null && inst.method_6199(OP_ATTACK_MOD_ID) != null) inst.method_6200(OP_ATTACK_MOD_ID);
    }

    private void refreshOpEffects(TinyMeContext ctx) {
        ctx.getEntity().method_6092(new class_1293(
                class_1294.field_5904, OP_EFFECT_REFRESH_TICKS, OP_SPEED_AMPLIFIER, true, false, false));
        ctx.getEntity().method_6092(new class_1293(
                class_1294.field_5913, OP_EFFECT_REFRESH_TICKS, OP_JUMP_AMPLIFIER, true, false, false));
    }

    @Override
    public class_1269 onInteract(TinyMeContext ctx, class_1657 player, class_1268 hand) {
        class_1799 heldStack = player.method_5998(hand);
        TinyMeEntity entity = ctx.getEntity();

        // Feeding heals
        if (!heldStack.method_7960() && heldStack.method_58694(class_9334.field_50075) != null) {
            // Unlike the normal profile there is no tamed check and no 6-point tier: the three
            // listed items heal 8, anything else 2, and the sound plays at a fixed pitch of 1.0.
            if (entity.method_6032() < entity.method_6063()) {
                float healAmount = 2.0f;
                if (heldStack.method_31574(class_1802.field_8463) || heldStack.method_31574(class_1802.field_8367) || heldStack.method_31574(class_1802.field_8071)) healAmount = 8.0f;
                entity.method_6025(healAmount);
                if (!player.method_31549().field_7477) heldStack.method_7934(1);
                entity.method_5783(class_3417.field_20614.comp_349(), 1.0F, 1.0F);
                return class_1269.field_5812;
            }
        }

        // As in the normal profile, any lock and the ordinary target are cleared before the screen
        // opens.
        if (entity.hasLockedTarget()) {
            ctx.clearLockedTarget();
            ctx.setTarget(null);
        }
        player.method_17355(new TinyMeScreenFactory(entity));
        return class_1269.field_5812;
    }
    
    /**
     * Has the same shape as the normal profile's factory; only the title differs.
     */
    private record TinyMeScreenFactory(TinyMeEntity entity) implements ExtendedScreenHandlerFactory<TinyMeScreenHandler.OpenData> {
        @Override public class_2561 method_5476() { return class_2561.method_43470("TinyMe (OP)"); }
        @Override public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
             return new TinyMeScreenHandler(syncId, playerInventory, entity);
        }
        @Override public TinyMeScreenHandler.OpenData getScreenOpeningData(class_3222 player) {
             return new TinyMeScreenHandler.OpenData(entity.method_5628());
        }
    }
}
