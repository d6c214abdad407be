// Stand-in for Minecraft's ClientWorld (intermediary class_638): the client's view of the world, holding its players.
package net.minecraft;

public class class_638 extends class_1937 {
    class_638() {
        super(true);
    }
}
