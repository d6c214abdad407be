// Stand-in for Minecraft's PlayerEntityModel (intermediary class_591).
package net.minecraft;

public class class_591 extends class_572<class_10055> {
    /**
     * thinArms is ignored here; Minecraft narrows the arms when true.
     */
    public class_591(class_630 root, boolean thinArms) {
        super(root);
    }
}
