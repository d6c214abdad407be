// Stand-in for Minecraft's HeldItemFeatureRenderer (intermediary class_989): draws the items in hand.
package net.minecraft;

public class class_989<S extends class_10426, M extends class_583<S>> extends class_3887<S, M> {
    public class_989(class_3883<S, M> context) {
        super(context);
    }

    @Override
    public void method_4199(class_4587 matrices, class_11659 queue, int light, S state, float limbAngle, float limbDistance) {
        for (class_1799 stack : new class_1799[]{state.rightHandItem, state.leftHandItem}) {
            if (!stack.method_7960()) {
                // Submits text; Minecraft renders each held item on its arm.
                queue.submit("held item " + stack);
            }
        }
    }
}
