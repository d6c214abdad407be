/*
 * Holds the distance radii for normal mode and a fail-safe that brings the entity back beside its
 * owner once it strays too far. checkTeleportFailSafe compares the squared entity-to-owner
 * distance with the squared threshold. Past that threshold, forceTeleportFailSafe stops
 * navigation, clears both targets and resets entity state. On a class_3218 world it then tries up
 * to ten random spots around the owner, falling back to the owner's own position.
 */
package talnetor.tinyme.entity.constraints;

import talnetor.tinyme.entity.core.TinyMeContext;

import net.minecraft.class_1309;
import net.minecraft.class_3218;

public final class NormalConstraints {
    private NormalConstraints() {}
    
    public static final double COMFORT_RADIUS = 2.0;
    /**
     * Squared forms let callers compare against squared distances without taking a square root;
     * for example, 2.0 becomes 4.0.
     */
    public static final double COMFORT_RADIUS_SQ = COMFORT_RADIUS * COMFORT_RADIUS;
    
    public static final double ENGAGE_RADIUS = 6.0;
    public static final double ENGAGE_RADIUS_SQ = ENGAGE_RADIUS * ENGAGE_RADIUS;
    
    public static final double CHASE_RADIUS = 10.0;
    public static final double CHASE_RADIUS_SQ = CHASE_RADIUS * CHASE_RADIUS;
    
    // Threshold for teleport fail-safe (Normal Mode only)
    public static final double TELEPORT_THRESHOLD = 14.0;
    /**
     * 14 squared is 196, so an entity 15 blocks from its owner (225) triggers the teleport, while
     * one exactly 14 blocks away (196) does not.
     */
    public static final double TELEPORT_THRESHOLD_SQ = TELEPORT_THRESHOLD * TELEPORT_THRESHOLD;
    
    public static boolean checkTeleportFailSafe(TinyMeContext ctx) {
        class_1309 owner = ctx.getOwner();
        // With no owner there is nothing to return to, so the check reports false and nothing
        // moves.
        if (owner == null) return false;
        
        double distSq = ctx.getEntity().method_5858(owner);
        if (distSq > TELEPORT_THRESHOLD_SQ) {
            forceTeleportFailSafe(ctx, owner);
            return true;
        }
        return false;
    }
    
    private static void forceTeleportFailSafe(TinyMeContext ctx, class_1309 owner) {
        ctx.stopNavigation();
        ctx.clearLockedTarget();
        ctx.setTarget(null);
        ctx.getEntity().resetAllState();

        // The random spots need the class_3218 world's random source; on any other world the
        // method returns after the reset without moving the entity.
        if (!(ctx.getWorld() instanceof class_3218 world)) return;

        // Try up to 10 random spots around the owner
        for (int i = 0; i < 10; i++) {
            double angle = world.field_9229.method_43058() * 2 * Math.PI;
            // Each try picks a random angle and a radius from 2 up to just under 4 blocks.
            double radius = 2.0 + world.field_9229.method_43058() * 2.0; // 2-4 blocks away
            
            double x = owner.method_23317() + Math.cos(angle) * radius;
            double z = owner.method_23321() + Math.sin(angle) * radius;
            // Every candidate keeps the owner's Y; tryTeleport alone decides whether the spot is
            // accepted.
            double y = owner.method_23318(); // Owner's Y level

            // Use TinyMeEntity's tryTeleport logic
            if (ctx.tryTeleport(x, y, z)) {
                // The first accepted spot ends the search; only if all ten fail does the fallback
                // run.
                return;
            }
        }

        // Fallback: just move to owner
        ctx.tryTeleport(owner.method_23317(), owner.method_23318(), owner.method_23321());
    }
}
