// Stand-in for Minecraft's SkinTextures (intermediary class_8685): a skin's texture and arm model.
package net.minecraft;

public record class_8685(class_12079.class_12081 comp_1626, class_7920 comp_1629) {
}
