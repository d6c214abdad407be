// Stand-in for Minecraft's FeatureRenderer (intermediary class_3887): draws something more on a model.
package net.minecraft;

public abstract class class_3887<S, M> {
    /**
     * The context is dropped, while Minecraft keeps it for getContextModel.
     */
    public class_3887(class_3883<S, M> context) {
    }

    public abstract void method_4199(class_4587 matrices, class_11659 queue, int light, S state, float limbAngle, float limbDistance);
}
