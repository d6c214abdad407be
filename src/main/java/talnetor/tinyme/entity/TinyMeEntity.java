/*
 * Defines a tameable companion mob that a player binds to themselves with one of three held items,
 * and which then alternates between a normal and an op behaviour profile. Interaction, server
 * ticks, attacks and incoming damage are routed through controller objects, several of which hold
 * a reference back to this entity. A locked combat target is stored by UUID and re-resolved from
 * the server world. The lock is dropped once that target dies, unloads or strays beyond a chase
 * radius measured from the owner. Each server tick first forces a teleport back to a distant
 * owner, then fires profile exit/enter hooks if op mode changed, then ticks the active profile.
 * Equipment and food are exposed as one seven-slot inventory view, and owner, sitting, eating,
 * food, storage and op state persist through the save and load overrides.
 */
package talnetor.tinyme.entity;

import talnetor.tinyme.entity.ai.TinyMeFollowOwnerGoal;
import talnetor.tinyme.entity.ai.TinyMeGuardTargetGoal;
import talnetor.tinyme.entity.ai.TinyMeHesitateGoal;
import talnetor.tinyme.entity.ai.TinyMeMeleeGoal;
import talnetor.tinyme.entity.ai.TinyMeWanderGoal;
import talnetor.tinyme.entity.constraints.NormalConstraints;
import talnetor.tinyme.entity.core.TinyMeContext;
import talnetor.tinyme.entity.core.TinyMeProfile;
import talnetor.tinyme.entity.profiles.NormalProfile;
import talnetor.tinyme.entity.profiles.OpProfile;
import talnetor.tinyme.logic.combat.TinyMeCombat;
import talnetor.tinyme.logic.defense.TinyMeShield;
import talnetor.tinyme.logic.food.TinyMeEating;
import talnetor.tinyme.logic.inventory.TinyMeFoodSlot;
import talnetor.tinyme.logic.inventory.TinyMeStorage;
import talnetor.tinyme.mode.op.OpModeController;

import java.util.UUID;

import net.minecraft.class_10583;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1347;
import net.minecraft.class_1386;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3913;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

import org.jetbrains.annotations.Nullable;

public class TinyMeEntity extends class_1321 {
    private static final double TELEPORT_THRESHOLD_SQ = 14.0 * 14.0;

    /**
     * Slot indices of the seven-slot view returned by getTinyMeInventory; EquipmentBackedInventory
     * maps each one to an equipment slot or to the food slot.
     */
    public static final int SWORD_SLOT = 0;
    public static final int ARMOR_HEAD_SLOT = 1;
    public static final int ARMOR_CHEST_SLOT = 2;
    public static final int ARMOR_LEGS_SLOT = 3;
    public static final int ARMOR_FEET_SLOT = 4;
    public static final int FOOD_SLOT = 5;
    public static final int SHIELD_SLOT = 6;
    /**
     * Bounds every loop in EquipmentBackedInventory; indices at or above it read as empty and
     * ignore writes.
     */
    private static final int INVENTORY_SIZE = 7;

    /**
     * Only the UUID is kept, so the entity is looked up again in the server world on each
     * getLockedTargetEntity call.
     */
    @Nullable
    private UUID lockedTargetUuid;
    /**
     * Attack timestamp of the owner that was last turned into a lock; -1 lets the first owner
     * attack count as new.
     */
    private int lastOwnerAttackTime = -1;

    /**
     * Countdown for the head-nod animation; triggerAcknowledgement sets it to 10 and resetAllState
     * zeroes it.
     */
    private int nodTicks = 0;

    // Controllers
    private final OpModeController op = new OpModeController(this);
    private final TinyMeCombat combat = new TinyMeCombat(this);
    private final TinyMeShield shield = new TinyMeShield(this);
    private final TinyMeFoodSlot foodSlot = new TinyMeFoodSlot();
    private final TinyMeStorage storage = new TinyMeStorage();
    private final TinyMeEating eating = new TinyMeEating(this);
    /**
     * Assigned in the constructor, not inline, because the view needs this entity passed in.
     */
    private final class_1263 equipmentInventory;

    public TinyMeCombat getCombat() {
        return combat;
    }

    public TinyMeShield getShield() {
        return shield;
    }

    public TinyMeEating getEating() {
        return eating;
    }

    /**
     * Field initializers such as the controllers, CTX and the profiles run after super returns and
     * before the equipmentInventory assignment below.
     */
    public TinyMeEntity(class_1299<? extends class_1321> entityType, class_1937 world) {
        super(entityType, world);
        this.equipmentInventory = new EquipmentBackedInventory(this);
    }

    /**
     * Starts from the base attribute builder of class_1321 and overrides four attribute values on
     * top of it.
     */
    public static class_5132.class_5133 createTinyMeAttributes() {
        return class_1321.method_26828()
                .method_26868(class_5134.field_23716, 20.0)
                .method_26868(class_5134.field_23721, 2.0)
                .method_26868(class_5134.field_23719, 0.38)
                .method_26868(class_5134.field_23717, 32.0);
    }

    @Override
    protected void method_5959() {
        // Lower numbers are higher priority in field_6201, so the melee goal at 3 is preferred
        // over following at 4. field_6185 gets the guard-target goal at priority 0.
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(1, new class_1386(this));
        this.field_6201.method_6277(3, new TinyMeMeleeGoal(this, 1.2));
        this.field_6201.method_6277(4, new TinyMeFollowOwnerGoal(this, 1.2));
        this.field_6201.method_6277(5, new TinyMeHesitateGoal(this));
        this.field_6201.method_6277(6, new TinyMeWanderGoal(this, 1.0));
        this.field_6201.method_6277(6, new TinyMeWanderGoal(this, 1.0));
        this.field_6185.method_6277(0, new TinyMeGuardTargetGoal(this));
    }

    @Override
    public boolean method_5974(double distanceSquared) {
        // The distance argument is ignored; the result is true only while method_6181 reports the
        // entity as untamed.
        return !this.method_6181();
    }

    @Override
    public boolean method_6481(class_1799 stack) {
        return false;
    }

    @Nullable
    @Override
    public class_1296 method_5613(class_3218 world, class_1296 entity) {
        // Returns null for any partner, so no offspring is ever produced.
        return null;
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        class_1937 world = this.method_73183();
        // Client-side calls succeed at once without touching state; all binding and toggling
        // happens on the server.
        if (world.method_8608()) return class_1269.field_5812;

        // Binding path: any player holding one of the three accepted items becomes the owner by
        // UUID. The entity is then marked tamed, made to stand, nods and sends status byte 7 to
        // the world. Any other item passes.
        if (!this.method_6181()) {
            class_1799 held = player.method_5998(hand);
            if (held.method_31574(class_1802.field_8371) || held.method_31574(class_1802.field_8802)
                    || held.method_31574(class_1802.field_22022)) {
                this.method_66288(class_10583.method_73300(player.method_5667()));
                this.method_6173(true, true);
                this.method_24346(false);
                triggerAcknowledgement();
                world.method_8421(this, (byte) 7);
                return class_1269.field_5812;
            }
            return class_1269.field_5811;
        }

        // From here on a tamed entity only reacts to its owner; other players get a pass result.
        if (!this.isOwner(player)) {
            return class_1269.field_5811;
        }

        // Sneaking with an empty hand toggles sitting. It also stops navigation and clears the
        // target so the entity does not keep moving or attacking in place.
        if (player.method_5715() && player.method_5998(hand).method_7960()) {
            boolean nextSitting = !this.method_24345();
            this.method_24346(nextSitting);
            this.method_5942().method_6340();
            this.method_5980(null);
            return class_1269.field_5812;
        }

        // The op activation item is checked before the profile sees the click, so an accepted item
        // never reaches onInteract.
        if (op.tryConsumeActivationItem(player, hand)) return class_1269.field_5812;

        // Interaction is handed to whichever profile matches the current op flag, with the shared
        // CTX.
        TinyMeProfile currentProfile = isOpMode() ? OP_PROFILE : NORMAL_PROFILE;
        return currentProfile.onInteract(CTX, player, hand);
    }

    private final TinyMeContext CTX = new TinyMeContext(this);
    private final TinyMeProfile NORMAL_PROFILE = new NormalProfile();
    private final TinyMeProfile OP_PROFILE = new OpProfile();
    /**
     * Starts false, so an entity loaded already in op mode runs NORMAL_PROFILE.onExit and
     * OP_PROFILE.onEnter on its first live server tick.
     */
    private boolean wasOpMode = false;

    @Override
    public void method_5773() {
        super.method_5773();
        class_1937 world = this.method_73183();
        if (world.method_8608()) return;

        // Dead entities skip teleporting and profile ticks, though super.method_5773 has already
        // run.
        if (!this.method_5805()) return;

        // Runs before the profile tick, so a profile sees the post-teleport position in the same
        // tick.
        tickMandatoryTeleport();

        boolean isOp = isOpMode();
        // On a mode switch, exit of the old profile always runs before enter of the new one;
        // wasOpMode is updated afterwards so the pair fires once per change.
        if (isOp != wasOpMode) {
            if (isOp) {
                NORMAL_PROFILE.onExit(CTX);
                OP_PROFILE.onEnter(CTX);
            } else {
                OP_PROFILE.onExit(CTX);
                NORMAL_PROFILE.onEnter(CTX);
            }
            wasOpMode = isOp;
        }

        if (isOp) {
            OP_PROFILE.tick(CTX);
        } else {
            NORMAL_PROFILE.tick(CTX);
        }
    }

    // Head nod: pitch down for the first half, back up for the second.
    private void tickState() {
        if (this.nodTicks > 0) {
            this.nodTicks--;
            // With nodTicks starting at 10, the decremented values 9 through 6 add 15 to the pitch
            // and 5 through 0 subtract 15.
            float pitchOffset = this.nodTicks > 5 ? 15.0f : -15.0f;
            this.method_36457(this.method_36455() + pitchOffset);
        }
    }

    private void tickCombatLogic() {
        // While sitting, any target is dropped and the shield and lock updates are skipped
        // entirely.
        if (this.method_24345()) {
            if (this.method_5968() != null)
                this.method_5980(null);
            return;
        }
        this.shield.serverTick();
        // The lock lifecycle runs before owner assist, so a lock dropped this tick can be replaced
        // by the owner's newest attack in the same call.
        this.tickLockedTargetLifecycle();
        this.tickOwnerAssistLock();
    }

    private void tickFoodLogic() {
        // tickStart always runs before tickEnd within one call.
        this.eating.tickStart();
        this.eating.tickEnd();
    }

    private void tickMandatoryTeleport() {
        if (this.method_24345()) return;
        if (!this.method_6181()) return;

        class_1309 owner = this.method_35057();
        if (owner == null || !owner.method_5805()) return;

        // Compares squared distances to avoid a square root; in op mode the range is 24, so
        // teleporting starts once the owner is more than 24 blocks away (squared distance above
        // 576).
        double range = isOpMode() ? 24.0 : NormalConstraints.TELEPORT_THRESHOLD;
        if (this.method_5858(owner) > range * range) {
            performMandatoryTeleport(owner);
        }
    }

    private void performMandatoryTeleport(class_1309 owner) {
        // Only possible on a server world; elsewhere the call does nothing.
        if (!(this.method_73183() instanceof class_3218 world)) return;

        // Navigation, the current target and the lock are all cleared first, so the entity does
        // not resume a chase from its old position.
        this.method_5942().method_6340();
        this.method_5980(null);
        this.clearLockedTarget();

        // Tries up to ten random points on a ring 2 to 4 blocks around the owner at the owner's
        // height, stopping at the first accepted teleport. If all ten fail, it falls back to the
        // owner's exact position.
        for (int i = 0; i < 10; i++) {
            double angle = this.method_59922().method_43058() * Math.PI * 2;
            double radius = 2.0 + this.method_59922().method_43058() * 2.0;
            double x = owner.method_23317() + Math.cos(angle) * radius;
            double z = owner.method_23321() + Math.sin(angle) * radius;
            double y = owner.method_23318();

            if (this.method_6082(x, y, z, false)) return;
        }

        this.method_6082(owner.method_23317(), owner.method_23318(), owner.method_23321(), false);
    }

    private void tickLockedTargetLifecycle() {
        if (this.lockedTargetUuid == null) return;

        class_1309 locked = getLockedTargetEntity();
        // A null result covers a target that is no longer loaded or is not a living entity.
        // isWithinChaseXZ also returns false without a live owner, so losing the owner drops the
        // lock too.
        if (locked == null || !locked.method_5805() || !this.isWithinChaseXZ(locked)) {
            this.clearLockedTarget();
            // clearLockedTarget only forgets the UUID, so the regular target is cleared here as
            // well.
            this.method_5980(null);
        }
    }

    private void tickOwnerAssistLock() {
        if (this.hasLockedTarget()) return;

        class_1309 owner = this.method_35057();
        if (owner == null || !owner.method_5805()) return;

        // Reads the entity and timestamp the owner reports through method_6052 and method_6083; a
        // new lock is only taken when the timestamp differs from the last one accepted.
        class_1309 ownerAttacking = owner.method_6052();
        int ownerAttackTime = owner.method_6083();

        // The owner hitting this entity, or reporting itself, never turns into a lock.
        if (ownerAttacking == this) return;
        if (ownerAttacking == owner) return;

        if (ownerAttacking != null && ownerAttacking.method_5805() && ownerAttackTime != this.lastOwnerAttackTime) {
            // lastOwnerAttackTime is not updated when the target is out of range, so the same
            // attack is rechecked each tick and locks once the target comes within range.
            if (!this.isWithinChaseXZ(ownerAttacking)) return;
            this.lastOwnerAttackTime = ownerAttackTime;
            this.setLockedTarget(ownerAttacking);
        }
    }

    @Override
    public boolean method_6121(class_3218 world, class_1297 target) {
        // Combat decides how the attack proceeds and receives the superclass attack as a callback.
        return combat.tryAttack(world, target, this::superTryAttack);
    }

    private boolean superTryAttack(class_3218 world, class_1297 target) {
        return super.method_6121(world, target);
    }

    /**
     * Convenience wrapper that only attacks when the entity lives in a server world; on any other
     * world it returns false.
     */
    public boolean tryAttack(class_1297 target) {
        if (this.method_73183() instanceof class_3218 world) {
            return this.method_6121(world, target);
        }
        return false;
    }

    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        // Op-mode cancellation is checked before the shield, and either one returning true means
        // the superclass damage logic never runs and false is reported.
        if (op.shouldCancelDamage(source, amount)) return false;
        if (shield.tryBlockDamage(source, amount)) return false;
        return super.method_64397(world, source, amount);
    }

    public boolean hasLockedTarget() { return this.lockedTargetUuid != null; }

    @Nullable
    public class_1309 getLockedTargetEntity() {
        // Resolved fresh on each call.
        if (this.lockedTargetUuid == null) return null;
        if (this.method_73183() instanceof class_3218 world) {
            class_1297 entity = world.method_66347(this.lockedTargetUuid);
            return entity instanceof class_1309 living ? living : null;
        }
        return null;
    }

    @Override
    public void method_5980(@Nullable class_1309 target) {
        // Ignores any request to target itself; null still clears the target.
        if (target == this) return;
        super.method_5980(target);
    }

    public void setLockedTarget(class_1309 target) {
        if (target == this) return;
        // The owner can never become the locked target. Setting the lock also sets the regular
        // target.
        if (target == this.method_35057()) return;
        this.lockedTargetUuid = target.method_5667();
        this.method_5980(target);
    }

    public void clearLockedTarget() { this.lockedTargetUuid = null; }
    public boolean isOpMode() {
        return op.isOpMode();
    }

    /**
     * Distance is measured horizontally from the owner, not from this entity. In op mode the limit
     * is 10: a target offset 6 and 8 from the owner gives 36 + 64 = 100, which is exactly within
     * range. The result is false without a live owner.
     */
    public boolean isWithinEngageXZ(class_1309 target) {
        class_1309 owner = this.method_35057();
        if (owner == null || !owner.method_5805()) return false;
        double dx = target.method_23317() - owner.method_23317();
        double dz = target.method_23321() - owner.method_23321();
        double distSq = dx * dx + dz * dz;
        double limit = this.isOpMode() ? 10.0 : NormalConstraints.ENGAGE_RADIUS;
        return distSq <= limit * limit;
    }

    public boolean isWithinChaseXZ(class_1309 target) {
        class_1309 owner = this.method_35057();
        if (owner == null || !owner.method_5805()) return false;
        double dx = target.method_23317() - owner.method_23317();
        double dz = target.method_23321() - owner.method_23321();
        double distSq = dx * dx + dz * dz;
        // Same owner-centred horizontal check as isWithinEngageXZ but with a wider op-mode limit
        // of 18, used to decide whether an existing lock survives.
        double limit = this.isOpMode() ? 18.0 : NormalConstraints.CHASE_RADIUS;
        return distSq <= limit * limit;
    }

    @Override
    public boolean method_6082(double x, double y, double z, boolean particleEffects) {
        // Refuses every teleport while sitting, including the owner-follow teleport and its
        // fallback.
        if (this.method_24345()) return false;
        return super.method_6082(x, y, z, particleEffects);
    }

    @Override
    protected void method_5652(class_11372 view) {
        super.method_5652(view);
        class_10583<class_1309> ownerRef = this.method_66287();
        // The owner UUID is written as a string, and only when the entity is tamed and its owner
        // reference holds a UUID.
        if (this.method_6181() && ownerRef != null && ownerRef.method_66263() != null) {
            view.method_71469("owner_uuid", ownerRef.method_66263().toString());
        }
        view.method_71472("sitting", this.method_24345());

        eating.writeNbt(view);
        foodSlot.writeNbt(view);
        storage.writeNbt(view);

        storage.writeNbt(view);
        storage.writeNbt(view);
        
        op.writeNbt(view);
    }

    @Override
    protected void method_5749(class_11368 view) {
        super.method_5749(view);
        // A malformed UUID string is skipped silently. A parsed one is applied only when the
        // entity is tamed and has no owner UUID yet, so an owner already loaded by super is not
        // replaced.
        view.method_71441("owner_uuid").ifPresent(ownerUuidStr -> {
            try {
                UUID uuid = UUID.fromString(ownerUuidStr);
                class_10583<class_1309> existing = this.method_66287();
                if (this.method_6181() && (existing == null || existing.method_66263() == null)) {
                    this.method_66288(class_10583.method_73300(uuid));
                }
            } catch (IllegalArgumentException ignored) {}
        });
        // Falls back to the current sitting value when the key is absent.
        this.method_24346(view.method_71433("sitting", this.method_24345()));

        // Subsystems read in the same order they are written in method_5652.
        eating.readNbt(view);
        foodSlot.readNbt(view);
        storage.readNbt(view);
        
        op.readNbt(view);
    }

    /**
     * Returns the equipment-backed view, which reads and writes the entity's equipment and food
     * slot directly.
     */
    public class_1263 getTinyMeInventory() {
        return this.equipmentInventory;
    }

    public class_1263 getStorageInventory() {
        return this.storage;
    }

    public int getStorageSize() {
        return this.storage.method_5439();
    }

    public class_1799 getStorageStack(int index) {
        return this.storage.method_5438(index);
    }

    public void setStorageStack(int index, class_1799 stack) {
        this.storage.method_5447(index, stack);
    }

    /**
     * Returns whatever part of the stack the storage could not take.
     */
    public class_1799 tryInsertIntoStorage(class_1799 stack) {
        return this.storage.tryInsert(stack);
    }

    public class_1799 getFoodStack() {
        return this.foodSlot.getStack();
    }

    public void setFoodStack(class_1799 stack) {
        this.foodSlot.setStack(stack);
    }

    public int getNodTicks() {
        return nodTicks;
    }
    public void setNodTicks(int ticks) {
        this.nodTicks = ticks;
    }

    public int getLastOwnerAttackTime() {
        return lastOwnerAttackTime;
    }
    public void setLastOwnerAttackTime(int time) {
        this.lastOwnerAttackTime = time;
    }

    public void triggerAcknowledgement() {
        // Ten ticks of nod, as played by tickState.
        this.nodTicks = 10;
    }
    
    public void resetAllState() {
        // Stops movement and drops both the target and the lock, then resets shield and eating
        // state. Finally it zeroes the nod and pitch and copies the value of method_36454 into
        // method_36456.
        this.method_5942().method_6340();
        this.method_5980(null);
        this.clearLockedTarget();

        this.shield.reset();
        this.eating.cancel();
        
        this.nodTicks = 0;
        this.method_36457(0f);
        this.method_36456(this.method_36454());
    }

    private boolean isOwner(class_1657 player) {
        if (!this.method_6181()) return false;
        // Ownership is decided by method_66256 on the stored owner reference against the player;
        // untamed entities have no owner.
        class_10583<class_1309> ownerRef = this.method_66287();
        return ownerRef != null && ownerRef.method_66256(player);
    }

    // Property 0 mirrors the sitting flag.
    private final class_3913 propertyDelegate = new class_3913() {
        @Override
        public int method_17390(int index) {
            // Index 0 reports sitting as 1 or 0; every other index reads 0.
            return switch (index) {
                case 0 -> TinyMeEntity.this.method_24345() ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void method_17391(int index, int value) {
            switch (index) {
                // Any nonzero value sets sitting and zero clears it; other indices are ignored.
                case 0 -> TinyMeEntity.this.method_24346(value != 0);
            }
        }

        @Override
        public int method_17389() {
            // A single property is exposed, matching the single case above.
            return 1;
        }
    };

    public class_3913 getPropertyDelegate() {
        return propertyDelegate;
    }



    /**
     * Keeps no stacks of its own; every slot reads from and writes to the entity's equipment or
     * its food slot.
     */
    private static final class EquipmentBackedInventory implements class_1263 {
        private final TinyMeEntity entity;
        private EquipmentBackedInventory(TinyMeEntity entity) {
            this.entity = entity;
        }
        @Override
        public int method_5439() {
            return INVENTORY_SIZE;
        }
        @Override
        public boolean method_5442() {
            // Empty only if all seven slots hold empty stacks.
            for (int i = 0; i < INVENTORY_SIZE; i++) {
                if (!method_5438(i).method_7960()) return false;
            }
            return true;
        }
        @Override
        public class_1799 method_5438(int slot) {
            return switch (slot) {
                case SWORD_SLOT -> entity.method_6118(class_1304.field_6173);
                case ARMOR_HEAD_SLOT -> entity.method_6118(class_1304.field_6169);
                case ARMOR_CHEST_SLOT -> entity.method_6118(class_1304.field_6174);
                case ARMOR_LEGS_SLOT -> entity.method_6118(class_1304.field_6172);
                case ARMOR_FEET_SLOT -> entity.method_6118(class_1304.field_6166);
                case FOOD_SLOT -> entity.getFoodStack();
                case SHIELD_SLOT -> entity.method_6118(class_1304.field_6171);
                // Out-of-range slots read as the empty stack.
                default -> class_1799.field_8037;
            };
        }
        @Override
        public class_1799 method_5434(int slot, int amount) {
            class_1799 stack = method_5438(slot);
            if (stack.method_7960()) return class_1799.field_8037;
            // Takes up to amount items off the stack, then writes the remainder back through
            // method_5447, so equipment and the food slot see the reduced count.
            class_1799 split = stack.method_7971(amount);
            method_5447(slot, stack);
            return split;
        }
        @Override
        public class_1799 method_5441(int slot) {
            class_1799 stack = method_5438(slot);
            // Returns the previous stack and leaves the slot empty.
            method_5447(slot, class_1799.field_8037);
            return stack;
        }
        @Override
        public void method_5447(int slot, class_1799 stack) {
            switch (slot) {
                case SWORD_SLOT -> entity.method_5673(class_1304.field_6173, stack);
                case ARMOR_HEAD_SLOT -> entity.method_5673(class_1304.field_6169, stack);
                case ARMOR_CHEST_SLOT -> entity.method_5673(class_1304.field_6174, stack);
                case ARMOR_LEGS_SLOT -> entity.method_5673(class_1304.field_6172, stack);
                case ARMOR_FEET_SLOT -> entity.method_5673(class_1304.field_6166, stack);
                case FOOD_SLOT -> entity.setFoodStack(stack);
                // Writes to out-of-range slots are dropped without effect.
                case SHIELD_SLOT -> entity.method_5673(class_1304.field_6171, stack);
            }
        }
        @Override
        public void method_5431() {
        }
        @Override
        public boolean method_5443(class_1657 player) {
            // Any player passes this check.
            return true;
        }
        @Override
        public void method_5448() {
            // Clears each slot by writing the empty stack through method_5447.
            for (int i = 0; i < INVENTORY_SIZE; i++) {
                method_5447(i, class_1799.field_8037);
            }
        }
    }
}
