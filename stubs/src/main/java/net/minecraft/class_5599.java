// Stand-in for Minecraft's LoadedEntityModels (intermediary class_5599).
package net.minecraft;

public class class_5599 {
    // getModelPart
    public class_630 method_32072(class_5601 layer) {
        // This builds a new part on each call, while Minecraft throws for an unknown layer.
        return new class_630(layer);
    }
}
