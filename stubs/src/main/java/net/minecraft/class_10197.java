// Stand-in for Minecraft's EquipmentRenderer (intermediary class_10197): the stand-in has no equipment textures.
package net.minecraft;

public class class_10197 {
}
