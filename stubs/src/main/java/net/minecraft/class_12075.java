// Stand-in for Minecraft's CameraRenderState (intermediary class_12075): passed along; the stand-in draws nothing.
package net.minecraft;

public class class_12075 {
}
