// Stand-in for Minecraft's AssetInfo (intermediary class_12079).
package net.minecraft;

public final class class_12079 {
    private class_12079() {
    }

    // AssetInfo.TextureAsset
    public record class_12081(class_2960 comp_3627) {
    }
}
