// Stand-in for Minecraft's PlayerInventory (intermediary class_1661): 36 slots, the hotbar first; the selected one is the main hand.
package net.minecraft;

public class class_1661 extends class_1277 {
    final class_1657 player;
    // selectedSlot
    public int field_7545;

    class_1661(class_1657 player) {
        super(36);
        this.player = player;
    }

    @Override
    public boolean method_5443(class_1657 player) {
        return player == this.player;
    }
}
