// Stand-in for Minecraft's SimpleInventory (intermediary class_1277): a fixed list of stacks.
package net.minecraft;

public class class_1277 implements class_1263 {
    private final class_2371<class_1799> stacks;

    public class_1277(int size) {
        this.stacks = class_2371.method_10213(size, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        return this.stacks.size();
    }

    @Override
    public boolean method_5442() {
        return this.stacks.stream().allMatch(class_1799::method_7960);
    }

    @Override
    public class_1799 method_5438(int slot) {
        return this.stacks.get(slot);
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 split = this.stacks.get(slot).method_7971(amount);
        method_5431();
        return split;
    }

    @Override
    public class_1799 method_5441(int slot) {
        return this.stacks.set(slot, class_1799.field_8037);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        // Does not cap the count or call method_5431, as SimpleInventory's setStack does.
        this.stacks.set(slot, stack);
    }

    /**
     * SimpleInventory notifies its listeners here, but this stub has none.
     */
    @Override
    public void method_5431() {
    }

    @Override
    public boolean method_5443(class_1657 player) {
        return true;
    }

    @Override
    public void method_5448() {
        for (int i = 0; i < this.stacks.size(); i++) {
            this.stacks.set(i, class_1799.field_8037);
        }
    }
}
