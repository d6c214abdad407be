// Stand-in for Minecraft's ServerWorld (intermediary class_3218): the flat stand-in world on the server side.
package net.minecraft;

public class class_3218 extends class_1937 {
    public class_3218() {
        super(false);
    }

    // Particles only show on clients; the server reports how many it would send.
    public int method_65096(class_2394 particle, double x, double y, double z, int count, double deltaX, double deltaY, double deltaZ, double speed) {
        // Minecraft returns how many players were sent the particles; this returns count.
        return count;
    }
}
