// Stand-in for Minecraft's SoundEvent (intermediary class_3414): the stand-in plays no sound.
package net.minecraft;

public final class class_3414 {
    /**
     * Unlike Minecraft's, it holds no id.
     */
    class_3414() {
    }
}
