// Stand-in for Minecraft's PlayerSkinType (intermediary class_7920): wide or slim arms.
package net.minecraft;

public enum class_7920 {
    field_41122,
    field_41123
}
