// Stand-in for Minecraft's BipedEntityModel (intermediary class_572).
package net.minecraft;

public class class_572<S extends class_10034> extends class_583<S> {
    public class_572(class_630 root) {
        super(root);
    }

    // BipedEntityModel.ArmPose
    public enum class_573 {
        field_3409,
        field_3410,
        field_3406
    }
}
