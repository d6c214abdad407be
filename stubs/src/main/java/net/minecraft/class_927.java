// Stand-in for Minecraft's MobEntityRenderer (intermediary class_927).
package net.minecraft;

public abstract class class_927<T extends class_1308, S extends class_10042, M extends class_583<? super S>> extends class_922<T, S, M> {
    public class_927(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    /**
     * Always false here; Minecraft shows labels for custom-named mobs.
     */
    protected boolean method_4071(T entity, double distance) {
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected boolean method_3921(class_1297 entity, double distance) {
        return method_4071((T) entity, distance);
    }

    protected float method_55832(class_10042 state) {
        return super.method_55831(state) * state.field_53453;
    }
}
