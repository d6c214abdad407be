// Stand-in for Minecraft's Item (intermediary class_1792): an item's id, stack size, durability, tags and components.
package net.minecraft;

import java.util.Map;
import java.util.Set;

public class class_1792 {
    final String id;
    final int maxCount;
    final int maxDamage;
    final Set<class_6862<class_1792>> tags;
    final Map<class_9331<?>, Object> components;
    // Damage added to the holder's attack damage when held in the main hand.
    final float attackDamage;
    // Armour points given while worn.
    final int armor;
    // Ticks of use before it finishes; 0 for items that are not used.
    final int useTicks;

    class_1792(String id, int maxCount, int maxDamage, Set<class_6862<class_1792>> tags,
            Map<class_9331<?>, Object> components, float attackDamage, int armor, int useTicks) {
        this.id = id;
        this.maxCount = maxCount;
        this.maxDamage = maxDamage;
        this.tags = tags;
        this.components = components;
        this.attackDamage = attackDamage;
        this.armor = armor;
        this.useTicks = useTicks;
    }

    @Override
    public String toString() {
        return this.id;
    }
}
