// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): inventory, abilities and the open menu.
package net.minecraft;

import java.util.OptionalInt;

import org.jetbrains.annotations.Nullable;

public abstract class class_1657 extends class_1309 {
    @Nullable
    public class_1703 field_7512;
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();

    protected class_1657(class_1937 world) {
        super(class_1299.field_6097, world);
    }

    public class_1661 method_31548() {
        return this.inventory;
    }

    public class_1656 method_31549() {
        return this.abilities;
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return slot == class_1304.field_6173 ? this.inventory.method_5438(this.inventory.field_7545) : super.method_6118(slot);
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        if (slot == class_1304.field_6173) {
            this.inventory.method_5447(this.inventory.field_7545, stack);
        } else {
            super.method_5673(slot, stack);
        }
    }

    // interact: the player right-clicks an entity
    public class_1269 method_7287(class_1297 entity, class_1268 hand) {
        return entity.method_5688(this, hand);
    }

    public OptionalInt method_17355(@Nullable class_3908 factory) {
        return OptionalInt.empty();
    }

    public void method_7346() {
        if (this.field_7512 != null) {
            this.field_7512.method_7595(this);
        }
        // No menu is left open here, while the game puts the player's own inventory menu back in
        // its place.
        this.field_7512 = null;
    }

    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        // Invulnerability refuses every damage source here, while the game lets sources that
        // bypass invulnerability through.
        return !this.abilities.field_7480 && super.method_64397(world, source, amount);
    }
}
