/*
 * Wraps one TinyMeEntity so that profiles and constraints query and drive it through a narrow set
 * of calls. These cover owner, sitting and tamed state, world, targets, navigation, teleporting
 * and the entity's combat, shield, eating and storage components. Every method forwards straight
 * to the entity and the context keeps no state of its own, so callers always see the entity's live
 * values.
 */
package talnetor.tinyme.entity.core;

import talnetor.tinyme.entity.TinyMeEntity;
import talnetor.tinyme.logic.combat.TinyMeCombat;
import talnetor.tinyme.logic.defense.TinyMeShield;
import talnetor.tinyme.logic.food.TinyMeEating;
import talnetor.tinyme.logic.inventory.TinyMeStorage;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;

import org.jetbrains.annotations.Nullable;

public class TinyMeContext {
    /**
     * Set once at construction; every call goes to this single entity.
     */
    private final TinyMeEntity entity;

    public TinyMeContext(TinyMeEntity entity) {
        this.entity = entity;
    }

    // --- State Queries ---
    @Nullable
    public class_1309 getOwner() { return entity.method_35057(); }
    
    public boolean isSitting() { return entity.method_24345(); }
    public boolean isTamed() { return entity.method_6181(); }
    public class_1937 getWorld() { return entity.method_73183(); }
    
    // Direct access to entity for effects/attributes
    public TinyMeEntity getEntity() { return entity; }

    // --- State Actions ---
    public void setSitting(boolean sitting) { entity.method_24346(sitting); }
    /**
     * Sets the ordinary target, which is separate from the locked target below; the profiles clear
     * both together whenever they drop a foe.
     */
    public void setTarget(@Nullable class_1309 target) { entity.method_5980(target); }
    public void setLockedTarget(@Nullable class_1309 target) { entity.setLockedTarget(target); }
    public void clearLockedTarget() { entity.clearLockedTarget(); }

    // --- Movement Actions ---
    public void startMovingTo(class_1297 target, double speed) {
        // The speed is passed unchanged to the entity's navigation.
        entity.method_5942().method_6335(target, speed);
    }
    
    public void stopNavigation() {
        entity.method_5942().method_6340();
    }

    public boolean tryTeleport(double x, double y, double z) {
        // Returns whatever the entity's method_6082 reports; the constraints use that boolean to
        // decide whether to try another spot.
        return entity.method_6082(x, y, z, false);
    }

    // --- Component Access ---
    public TinyMeCombat getCombat() { return entity.getCombat(); }
    public TinyMeShield getShield() { return entity.getShield(); }
    public TinyMeEating getEating() { return entity.getEating(); }
    /**
     * The storage inventory is cast to TinyMeStorage, so any other inventory type there would
     * throw ClassCastException.
     */
    public TinyMeStorage getStorage() { return (TinyMeStorage) entity.getStorageInventory(); }

    // --- Animation / UI ---
    public void triggerAcknowledgement() { entity.triggerAcknowledgement(); }
    
    // --- Mode Queries ---
    public boolean isOpMode() { return entity.isOpMode(); }
    
    /**
     * True exactly when getTarget would return non-null.
     */
    public boolean hasTarget() { return entity.method_5968() != null; }
    @Nullable
    public class_1309 getTarget() { return entity.method_5968(); }
}
