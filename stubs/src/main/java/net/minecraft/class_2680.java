// Stand-in for Minecraft's BlockState (intermediary class_2680).
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    public boolean method_26164(class_6862<class_2248> tag) {
        return this.block.tags.contains(tag);
    }

    public boolean method_26212(class_1922 world, class_2338 pos) {
        return this.block.solid;
    }

    public boolean method_26215() {
        return this.block == class_2246.field_10124;
    }

    @Override
    public String toString() {
        return "Block{" + this.block + "}";
    }
}
