// Stand-in for Minecraft's Slot (intermediary class_1735): one inventory index shown in a menu.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1735 {
    private final int index;
    public final class_1263 field_7871;
    // id: the slot's index in its menu
    public int field_7874;
    public final int field_7873;
    public final int field_7872;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.field_7871 = inventory;
        this.index = index;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    public class_1799 method_7677() {
        return this.field_7871.method_5438(this.index);
    }

    public boolean method_7681() {
        return !method_7677().method_7960();
    }

    public void method_53512(class_1799 stack) {
        this.field_7871.method_5447(this.index, stack);
        method_7668();
    }

    public boolean method_7680(class_1799 stack) {
        return true;
    }

    public int method_7675() {
        return this.field_7871.method_5444();
    }

    // getMaxItemCount(stack)
    public int method_7676(class_1799 stack) {
        return Math.min(method_7675(), stack.method_7914());
    }

    public void method_7668() {
        this.field_7871.method_5431();
    }

    public void method_7667(class_1657 player, class_1799 stack) {
        method_7668();
    }

    // takeStack
    public class_1799 method_7671(int amount) {
        return this.field_7871.method_5434(this.index, amount);
    }

    @Nullable
    public class_2960 method_7679() {
        return null;
    }

    // insertStack: puts up to count items of the stack here, returns what is left
    public class_1799 method_32756(class_1799 stack, int count) {
        if (stack.method_7960() || !method_7680(stack)) {
            return stack;
        }
        class_1799 current = method_7677();
        int moved = Math.min(Math.min(count, stack.method_7947()), method_7676(stack) - current.method_7947());
        if (moved <= 0) {
            return stack;
        }
        if (current.method_7960()) {
            method_53512(stack.method_7971(moved));
        } else if (class_1799.method_31577(current, stack)) {
            stack.method_7934(moved);
            current.method_7933(moved);
            method_53512(current);
        }
        return stack;
    }
}
