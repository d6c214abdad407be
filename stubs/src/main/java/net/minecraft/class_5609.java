// Stand-in for Minecraft's ModelData (intermediary class_5609): the root of a model's parts.
package net.minecraft;

public class class_5609 {
    private final class_5610 root = new class_5610(class_5606.method_32108(), class_5603.method_32091(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

    public class_5610 method_32111() {
        return this.root;
    }
}
