// Stand-in for Minecraft's ModelPart (intermediary class_630): the model layer it was made from.
package net.minecraft;

public class class_630 {
    final class_5601 layer;

    class_630(class_5601 layer) {
        this.layer = layer;
    }
}
