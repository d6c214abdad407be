// Stand-in for Minecraft's AbstractClientPlayerEntity (intermediary class_742): a player as the client sees it, with its skin.
package net.minecraft;

public abstract class class_742 extends class_1657 {
    private final class_8685 skinTextures;

    protected class_742(class_1937 world, class_8685 skinTextures) {
        super(world);
        this.skinTextures = skinTextures;
    }

    public class_8685 method_52814() {
        return this.skinTextures;
    }

    public boolean method_74194() {
        return false;
    }
}
