// Stand-in for Minecraft's MatrixStack (intermediary class_4587): passed along; the stand-in draws nothing.
package net.minecraft;

public class class_4587 {
}
