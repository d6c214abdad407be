/*
 * Client renderer that draws a TinyMe through a player-model renderer. method_62355 copies entity
 * data into a class_10055 state: it halves the scale and fills the skin layers, four equipment
 * slots, held items, arm poses and the owner's skin. At render time, method_4054 swaps in the wide
 * or slim model to match that skin, and the inner armor feature renderer applies the same test.
 * method_62426 builds a health and armor text, and method_4071 returns true only for the entity
 * under the client's field_1765 hit. The untyped methods at the end cast their arguments and
 * forward to the typed overrides.
 */
package talnetor.tinyme.client.render;

import talnetor.tinyme.core.entity.TinyMeEntity;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_10197;
import net.minecraft.class_10426;
import net.minecraft.class_1068;
import net.minecraft.class_11659;
import net.minecraft.class_11677;
import net.minecraft.class_12075;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_3966;
import net.minecraft.class_4587;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_7920;
import net.minecraft.class_8685;
import net.minecraft.class_927;
import net.minecraft.class_970;
import net.minecraft.class_989;

/**
 * Renders a TinyMe as a half-scale player model wearing the owner's skin.
 */
@Environment(EnvType.CLIENT)
public class TinyMeRenderer extends class_927<TinyMeEntity, class_10055, class_591> {
    /**
     * method_62355 multiplies the state's scale by this value, so a superclass scale of 1.0
     * becomes 0.5.
     */
    private static final float TINYME_SCALE = 0.5F;
    /**
     * Starts as the model handed to the superclass; method_4054 switches field_4737 between this
     * and slimModel before each render.
     */
    private final class_591 wideModel;
    private final class_591 slimModel;

    public TinyMeRenderer(class_5617.class_5618 context) {
        super(context, new class_591(context.method_32167(class_5602.field_27577), false), 0.25f);
        // Keeps a handle on the wide model before field_4737 can be swapped, so method_4054 can
        // always switch back to it.
        this.wideModel = this.field_4737;
        this.slimModel = new class_591(context.method_32167(class_5602.field_27581), true);
        this.method_4046(new class_989<>(this));
        // Armor feature renderer with wide and slim player models.
        this.method_4046(new TinyMeArmorFeatureRenderer(
                this,
                class_11677.method_72961(class_5602.field_61701, context.method_32170(), part -> new class_591(part, false)),
                class_11677.method_72961(class_5602.field_61697, context.method_32170(), part -> new class_591(part, true)),
                context.method_64072()
        ));
    }

    @Override
    public class_10055 method_55269() {
        // A fresh, empty state; method_62355 fills it.
        return new class_10055();
    }

    @Override
    public void method_62355(TinyMeEntity entity, class_10055 state, float tickDelta) {
        super.method_62355(entity, state, tickDelta);

        // Owner UUID, only for a tamed TinyMe.
        UUID ownerUuid = entity.method_6181() ? entity.method_66287().method_66263() : null;

        // Done after super so it scales the value the superclass just set instead of being
        // overwritten by it.
        state.field_53453 *= TINYME_SCALE;

        // Show all skin layers except the cape.
        state.field_53542 = false;
        state.field_53543 = true;  // hasHat
        state.field_53544 = true;  // jacketVisible
        state.field_53545 = true;  // leftPantsLegVisible
        state.field_53546 = true;  // rightPantsLegVisible
        state.field_53530 = true;  // leftSleeveVisible
        state.field_53531 = true;  // rightSleeveVisible
        state.field_53532 = false; // capeVisible
        // The armor feature renderer reads these same four fields to decide whether to draw
        // anything.
        state.field_55309 = entity.method_6118(class_1304.field_6169);
        state.field_53418 = entity.method_6118(class_1304.field_6174);
        state.field_53419 = entity.method_6118(class_1304.field_6172);
        state.field_53420 = entity.method_6118(class_1304.field_6166);

        // Fill in the held item render state.
        class_10426.method_65577(entity, state, class_310.method_1551().method_65386());

        // Resolve the owner's skin from the captured UUID.
        class_310 client = class_310.method_1551();
        // Starts from the default skin; the reference comparison below uses this exact object to
        // detect that no owner skin was found.
        class_8685 skinTextures = class_1068.method_62620();
        boolean extraEars = false;
        // Needs both an owner UUID and a non-null field_1687; otherwise the default skin and false
        // ears stand.
        if (ownerUuid != null && client.field_1687 != null) {
            class_1657 owner = client.field_1687.method_18470(ownerUuid);
            // Only a class_742 result supplies skin and ears; any other result, including null,
            // leaves the defaults.
            if (owner instanceof class_742 clientPlayer) {
                skinTextures = clientPlayer.method_52814();
                extraEars = clientPlayer.method_74194();
            }
        }
        // Reference equality holds when the lookup failed or returned that same default object; a
        // skin derived from ownerUuid then replaces it, while extraEars stays false.
        if (ownerUuid != null && skinTextures == class_1068.method_62620()) {
            // Owner not found — use the default skin for the UUID.
            skinTextures = class_1068.method_4648(ownerUuid);
        }
        state.field_53520 = skinTextures;
        state.field_62758 = extraEars;

        // Set the arm poses from the main and off hand.
        class_1306 mainArm = entity.method_6068();
        // When the main arm is field_6183, the field_5808 hand feeds field_55304 and field_5810
        // feeds field_55306; otherwise the two hands swap.
        if (mainArm == class_1306.field_6183) {
            state.field_55304 = getArmPose(entity, class_1268.field_5808);
            state.field_55306 = getArmPose(entity, class_1268.field_5810);
        } else {
            state.field_55304 = getArmPose(entity, class_1268.field_5810);
            state.field_55306 = getArmPose(entity, class_1268.field_5808);
        }
    }

    /** Picks the arm pose for the item held in the given hand. */
    private static class_572.class_573 getArmPose(TinyMeEntity entity, class_1268 hand) {
        class_1799 stack = entity.method_5998(hand);
        // An empty hand gives field_3409 whatever the use state.
        if (stack.method_7960()) {
            return class_572.class_573.field_3409;
        }
        // Only while the entity is using this very hand with method_6014 above zero can a
        // field_8255 stack get field_3406; every other non-empty case returns field_3410.
        if (entity.method_6115() && entity.method_6058() == hand && entity.method_6014() > 0) {
            if (stack.method_31574(class_1802.field_8255)) {
                return class_572.class_573.field_3406;
            }
            return class_572.class_573.field_3410;
        }
        return class_572.class_573.field_3410;
    }

    @Override
    public class_2960 method_3885(class_10055 state) {
        // Reads the skin set in method_62355, so the texture is the owner's skin or the fallback.
        return state.field_53520.comp_1626().comp_3627();
    }

    @Override
    public void method_4054(class_10055 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        // A null skin falls back to the wide model; only skin kind field_41122 selects slim.
        boolean slim = state.field_53520 != null
                && state.field_53520.comp_1629() == class_7920.field_41122;
        // Must happen before super, which draws with whatever field_4737 holds; the swap lasts
        // until the next call.
        this.field_4737 = slim ? this.slimModel : this.wideModel;
        super.method_4054(state, matrices, queue, camera);
    }

    @Override
    protected boolean method_62483(class_10055 state) {
        // method_62355 always sets field_53542 to false, so this returns true for states filled
        // there.
        return !state.field_53542;
    }

    @Override
    protected boolean method_4071(TinyMeEntity entity, double distance) {
        var client = class_310.method_1551();
        // With no client or no field_1765 hit, the result is false.
        if (client == null || client.field_1765 == null) return false;
        if (!(client.field_1765 instanceof class_3966 hit)) return false;
        // Identity check: true only when the hit entity is this exact TinyMe instance.
        return hit.method_17782() == entity;
    }

    @Override
    protected class_2561 method_62426(TinyMeEntity entity) {
        // Both values are halved before method_15386 turns them into ints; for example,
        // method_6032 of 8 and method_6063 of 20 give 4/10, and method_6096 is appended as is.
        int hearts = class_3532.method_15386(entity.method_6032() / 2.0F);
        int maxHearts = class_3532.method_15386(entity.method_6063() / 2.0F);
        int armor = entity.method_6096();
        return class_2561.method_43470("♥ " + hearts + "/" + maxHearts + "  🛡 " + armor);
    }

    /**
     * Untyped bridge: it casts and delegates to method_4071, so a non-TinyMe argument throws
     * ClassCastException.
     */
    protected boolean method_4055(class_1309 entity, double distance) {
        return this.method_4071((TinyMeEntity) entity, distance);
    }

    /**
     * Casts both arguments and forwards to the typed state update above.
     */
    public void method_62354(class_1297 entity, class_10017 state, float tickDelta) {
        this.method_62355((TinyMeEntity) entity, (class_10055) state, tickDelta);
    }

    protected float method_55831(class_10017 state) {
        // Calls the superclass method_55832 directly, not any override in this class.
        return super.method_55832((class_10042) state);
    }

    protected boolean method_3921(class_1297 entity, double distance) {
        return this.method_4071((TinyMeEntity) entity, distance);
    }

    /**
     * Casts the state so rendering always goes through method_4054 and its model swap.
     */
    public void method_3936(class_10017 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        this.method_4054((class_10055) state, matrices, queue, camera);
    }

    /**
     * Renders armor with the wide or slim model matching the skin, only when
     * at least one armor slot holds equipment with a model.
     */
    @Environment(EnvType.CLIENT)
    private static final class TinyMeArmorFeatureRenderer extends class_3887<class_10055, class_591> {
        /**
         * Both renderers share one equipment renderer; method_4199 uses only one per call.
         */
        private final class_970<class_10055, class_591, class_591> wide;
        private final class_970<class_10055, class_591, class_591> slim;

        private TinyMeArmorFeatureRenderer(
                class_3883<class_10055, class_591> context,
                class_11677<class_591> wideEquipment,
                class_11677<class_591> slimEquipment,
                class_10197 equipmentRenderer
        ) {
            super(context);
            this.wide = new class_970<>(context, wideEquipment, equipmentRenderer);
            this.slim = new class_970<>(context, slimEquipment, equipmentRenderer);
        }

        @Override
        public void method_4199(
                class_4587 matrices,
                class_11659 queue,
                int light,
                class_10055 state,
                float limbAngle,
                float limbDistance
        ) {
            // Checks each slot's stack with method_64081 and stops at the first match; if none of
            // the four match, nothing is drawn.
            boolean hasAny = class_970.method_64081(state.field_55309, class_1304.field_6169)
                    || class_970.method_64081(state.field_53418, class_1304.field_6174)
                    || class_970.method_64081(state.field_53419, class_1304.field_6172)
                    || class_970.method_64081(state.field_53420, class_1304.field_6166);
            if (!hasAny) {
                return;
            }

            // The same slim test as method_4054, so the armor model matches the body model chosen
            // there.
            boolean slim = state.field_53520 != null
                    && state.field_53520.comp_1629() == class_7920.field_41122;
            if (slim) {
                this.slim.method_17157(matrices, queue, light, state, limbAngle, limbDistance);
            } else {
                this.wide.method_17157(matrices, queue, light, state, limbAngle, limbDistance);
            }
        }
    }
}
