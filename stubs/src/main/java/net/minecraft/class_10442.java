// Stand-in for Minecraft's ItemModelManager (intermediary class_10442): the stand-in has no item models.
package net.minecraft;

public class class_10442 {
}
