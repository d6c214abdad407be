// Stand-in for Minecraft's LivingEntity (intermediary class_1309): health, attributes, equipment, item use and combat.
package net.minecraft;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class class_1309 extends class_1297 {
    private static final int HURT_COOLDOWN_TICKS = 10;

    private final Map<class_6880<class_1320>, class_1324> attributes = new HashMap<>();
    private final EnumMap<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private float health;
    @Nullable
    private class_1309 attacker;
    @Nullable
    private class_1309 attacking;
    private int hurtCooldown;
    private class_1799 activeItemStack = class_1799.field_8037;
    private int itemUseTimeLeft;
    private class_1268 activeHand = class_1268.field_5808;
    private double stepX;
    private double stepZ;
    private boolean stepping;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        class_5132 defaults = class_5135.method_26873(type);
        if (defaults == null) {
            throw new IllegalStateException("No default attributes for " + type);
        }
        defaults.baseValues.forEach((attribute, base) -> this.attributes.put(attribute, new class_1324(base)));
        this.health = method_6063();
    }

    // createLivingAttributes
    public static class_5132.class_5133 method_26827() {
        return new class_5132.class_5133().add(class_5134.field_23716).add(class_5134.field_23719);
    }

    @Nullable
    public class_1324 method_5996(class_6880<class_1320> attribute) {
        return this.attributes.get(attribute);
    }

    private double attributeValue(class_6880<class_1320> attribute) {
        class_1324 instance = method_5996(attribute);
        return instance == null ? attribute.comp_349().defaultValue : instance.method_6201();
    }

    public float method_6032() {
        return this.health;
    }

    public void method_6033(float health) {
        this.health = Math.max(0.0F, Math.min(health, method_6063()));
    }

    public float method_6063() {
        return (float) attributeValue(class_5134.field_23716);
    }

    public void method_6025(float amount) {
        if (this.health > 0.0F) {
            method_6033(this.health + amount);
        }
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && this.health > 0.0F;
    }

    public class_1799 method_6118(class_1304 slot) {
        return this.equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public void method_5673(class_1304 slot, class_1799 stack) {
        this.equipment.put(slot, stack);
    }

    public class_1799 method_5998(class_1268 hand) {
        return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, stack);
    }

    public class_1799 method_6047() {
        return method_5998(class_1268.field_5808);
    }

    public class_1799 method_6079() {
        return method_5998(class_1268.field_5810);
    }

    public class_1306 method_6068() {
        return class_1306.field_6183;
    }

    // The armour points of the worn armour.
    public int method_6096() {
        int armor = 0;
        for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166}) {
            // Sums an armour value kept on each worn item, where the game reads the entity's
            // armour attribute instead.
            armor += method_6118(slot).method_7909().armor;
        }
        return armor;
    }

    public void method_6019(class_1268 hand) {
        class_1799 stack = method_5998(hand);
        if (!stack.method_7960() && !method_6115()) {
            this.activeItemStack = stack;
            this.itemUseTimeLeft = stack.useTicks();
            this.activeHand = hand;
        }
    }

    public boolean method_6115() {
        return !this.activeItemStack.method_7960();
    }

    public class_1799 method_6030() {
        return this.activeItemStack;
    }

    public class_1268 method_6058() {
        return this.activeHand;
    }

    public int method_6014() {
        return this.itemUseTimeLeft;
    }

    public void method_6021() {
        this.activeItemStack = class_1799.field_8037;
        this.itemUseTimeLeft = 0;
    }

    public void method_6075() {
        // Only clears the use here, while the game first tells the item it was released.
        method_6021();
    }

    public boolean method_6039() {
        return method_6115() && this.activeItemStack.method_7909() instanceof class_1819;
    }

    // A use goes on while the same item stays in the hand, and finishes when its time runs out.
    private void tickActiveItemStack() {
        if (!method_6115()) {
            return;
        }
        class_1799 inHand = method_5998(this.activeHand);
        if (!inHand.method_31574(this.activeItemStack.method_7909())) {
            method_6021();
            return;
        }
        this.activeItemStack = inHand;
        if (--this.itemUseTimeLeft <= 0) {
            class_1799 result = this.activeItemStack.method_7910(method_73183(), this);
            if (result != inHand) {
                method_6122(this.activeHand, result);
            }
            method_6021();
        }
    }

    @Nullable
    public class_1309 method_6065() {
        return this.attacker;
    }

    public void method_6015(@Nullable class_1309 attacker) {
        this.attacker = attacker;
    }

    @Nullable
    public class_1309 method_6052() {
        return this.attacking;
    }

    public void method_6114(class_1297 target) {
        if (target instanceof class_1309 living) {
            this.attacking = living;
        }
    }

    // Deals the attack-damage attribute plus the held weapon's damage.
    public boolean method_6121(class_3218 world, class_1297 target) {
        // Unlike the game's mob attack, this applies no knockback or enchantment effects.
        float amount = (float) attributeValue(class_5134.field_23721) + method_6047().method_7909().attackDamage;
        boolean hit = target.method_64397(world, world.method_48963().method_48812(this), amount);
        if (hit) {
            method_6114(target);
        }
        return hit;
    }

    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        // While the cooldown runs, any hit is refused outright, whereas the game still applies the
        // part of a stronger hit above the last one taken.
        if (method_5655() || !method_5805() || this.hurtCooldown > 0) {
            return false;
        }
        this.hurtCooldown = HURT_COOLDOWN_TICKS;
        if (source.method_5529() instanceof class_1309 living) {
            method_6015(living);
        }
        // The full amount comes off health here, with no armour, protection or absorption reducing
        // it as in the game.
        method_6033(this.health - amount);
        if (this.health <= 0.0F) {
            // Zero health calls method_31472 right away, with no loot, experience or death
            // handling as the game runs on death.
            method_31472();
        }
        return true;
    }

    @Override
    public void method_5768(class_3218 world) {
        this.health = 0.0F;
        method_31472();
    }

    /**
     * Empty here, while the game starts the swing animation and, on a server, tells watching
     * clients.
     */
    public void method_23667(class_1268 hand, boolean fromServerPlayer) {
    }

    // Line of sight between the eyes, blocked by solid blocks.
    public boolean method_6057(class_1297 other) {
        if (other.method_73183() != method_73183()) {
            return false;
        }
        class_243 from = new class_243(method_23317(), method_23320(), method_23321());
        class_243 delta = new class_243(other.method_23317(), other.method_23320(), other.method_23321()).method_1020(from);
        double length = Math.sqrt(delta.method_1027());
        if (length > 128.0) {
            return false;
        }
        // Samples points every 0.1 blocks along the line, where the game casts one ray through the
        // block shapes.
        for (double t = 0.0; t < length; t += 0.1) {
            class_243 point = from.method_1019(delta.method_1021(t / length));
            if (isSolidAt(point.field_1352, point.field_1351, point.field_1350)) {
                return false;
            }
        }
        return true;
    }

    // Teleports onto the ground below the point, if there is room there.
    public boolean method_6082(double x, double y, double z, boolean particleEffects) {
        double oldX = method_23317();
        double oldY = method_23318();
        double oldZ = method_23321();
        class_1937 world = method_73183();
        class_2338 pos = class_2338.method_49637(x, y, z);
        double targetY = y;
        boolean grounded = false;
        while (!grounded && pos.method_10264() > world.method_31607()) {
            class_2338 below = pos.method_10074();
            if (world.method_8320(below).method_26212(world, below)) {
                grounded = true;
            } else {
                targetY--;
                pos = below;
            }
        }
        if (grounded) {
            method_5814(x, targetY, z);
            // Only free space is checked here, while the game also refuses a spot where the box is
            // in fluid, and particleEffects is ignored.
            if (world.method_8587(this, method_5829())) {
                if (this instanceof class_1308 mob) {
                    mob.method_5942().method_6340();
                }
                return true;
            }
        }
        method_5814(oldX, oldY, oldZ);
        return false;
    }

    // Set by the move control: this tick's step toward the wanted position.
    void setStep(double x, double z) {
        this.stepX = x;
        this.stepZ = z;
        this.stepping = true;
    }

    double movementSpeed() {
        return attributeValue(class_5134.field_23719);
    }

    protected void tickAi() {
    }

    @Override
    public void method_5773() {
        super.method_5773();
        tickActiveItemStack();
        if (this.hurtCooldown > 0) {
            this.hurtCooldown--;
        }
        tickAi();
        if (this.stepping) {
            // Under ground friction the velocity builds up to the step.
            class_243 velocity = method_18798();
            method_18800(velocity.field_1352 + this.stepX * (1.0 - GROUND_FRICTION), velocity.field_1351, velocity.field_1350 + this.stepZ * (1.0 - GROUND_FRICTION));
            this.stepping = false;
        }
        move();
    }

    @Override
    protected void method_5652(class_11372 view) {
        view.put("Health", this.health);
        EnumMap<class_1304, class_1799> saved = new EnumMap<>(class_1304.class);
        this.equipment.forEach((slot, stack) -> saved.put(slot, stack.method_7972()));
        view.put("equipment", saved);
    }

    @Override
    protected void method_5749(class_11368 view) {
        if (view.get("equipment") instanceof EnumMap<?, ?> saved) {
            saved.forEach((slot, stack) -> method_5673((class_1304) slot, ((class_1799) stack).method_7972()));
        }
        if (view.get("Health") instanceof Float savedHealth) {
            method_6033(savedHealth);
        }
    }
}
