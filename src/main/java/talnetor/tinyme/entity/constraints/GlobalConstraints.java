/*
 * When the entity is sitting, halts its navigation and clears both its ordinary target and its
 * locked target.
 */
package talnetor.tinyme.entity.constraints;

import talnetor.tinyme.entity.core.TinyMeContext;

public final class GlobalConstraints {
    private GlobalConstraints() {}
    
    public static void checkSit(TinyMeContext ctx) {
        if (ctx.isSitting()) {
            ctx.stopNavigation();
            ctx.setTarget(null);
            ctx.clearLockedTarget();
        }
    }
}
