// Stand-in for Minecraft's ItemStack (intermediary class_1799): an item, a count, damage and data components.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    private final class_1792 item;
    private final Map<class_9331<?>, Object> components;
    private int count;
    private int damage;

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
        this.components = new HashMap<>(item.components);
    }

    public boolean method_7960() {
        return this == field_8037 || this.item == class_1802.field_8162 || this.count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : this.item;
    }

    public int method_7947() {
        return method_7960() ? 0 : this.count;
    }

    public void method_7939(int count) {
        this.count = count;
    }

    public void method_7933(int amount) {
        method_7939(this.count + amount);
    }

    public void method_7934(int amount) {
        method_7933(-amount);
    }

    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, method_7947());
        class_1799 split = method_46651(taken);
        method_7934(taken);
        return split;
    }

    public class_1799 method_7972() {
        return method_46651(this.count);
    }

    public class_1799 method_46651(int count) {
        if (method_7960() || count <= 0) {
            return field_8037;
        }
        class_1799 copy = new class_1799(this.item, count);
        copy.components.clear();
        copy.components.putAll(this.components);
        copy.damage = this.damage;
        return copy;
    }

    public boolean method_31574(class_1792 item) {
        return method_7909() == item;
    }

    public boolean method_31573(class_6862<class_1792> tag) {
        return method_7909().tags.contains(tag);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) {
        return method_7960() ? null : (T) this.components.get(type);
    }

    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909() && (a.method_7960() && b.method_7960()
                || a.damage == b.damage && Objects.equals(a.components, b.components));
    }

    public int method_7914() {
        return method_7909().maxCount;
    }

    public boolean method_7963() {
        return method_7909().maxDamage > 0;
    }

    public int method_7919() {
        return this.damage;
    }

    public int method_7936() {
        return method_7909().maxDamage;
    }

    // Wears the stack; a worn-out stack breaks.
    public void method_7970(int amount, class_1309 entity, class_1304 slot) {
        if (!method_7963()) {
            return;
        }
        // Wear is always added in full here, ignoring the entity and slot, unlike Minecraft, which
        // spares creative players, wears only on the server and lets enchantments cut the damage.
        this.damage += amount;
        if (this.damage >= method_7936()) {
            method_7934(1);
            this.damage = 0;
        }
    }

    // Ends a finished use: food is eaten, one item of it, except by a creative player.
    public class_1799 method_7910(class_1937 world, class_1309 user) {
        boolean creative = user instanceof class_1657 player && player.method_31549().field_7477;
        // Only one item is removed here; in Minecraft finishing food also feeds the eater, which
        // this stub skips.
        if (method_58694(class_9334.field_50075) != null && !creative) {
            method_7934(1);
        }
        return this;
    }

    int useTicks() {
        return method_7909().useTicks;
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
