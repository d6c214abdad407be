// Stand-in for Minecraft's EntityRenderer (intermediary class_897): fills a render state and submits the name label.
package net.minecraft;

public abstract class class_897<T extends class_1297, S extends class_10017> {
    protected float shadowRadius;

    protected class_897(class_5617.class_5618 context) {
    }

    public abstract S method_55269();

    // getAndUpdateRenderState
    public final S method_62425(class_1297 entity, float tickDelta) {
        S state = method_55269();
        method_62354(entity, state, tickDelta);
        return state;
    }

    // updateRenderState: the label, when the entity has one.
    @SuppressWarnings("unchecked")
    public void method_62354(class_1297 entity, class_10017 state, float tickDelta) {
        class_310 client = class_310.method_1551();
        double distance = client == null ? 0.0 : entity.method_5858(client.field_1724);
        // Minecraft fills far more state than the label.
        state.displayName = method_3921(entity, distance) ? method_62426((T) entity) : null;
    }

    /**
     * Always false here, so only overriding subclasses get labels; Minecraft checks visibility and
     * distance.
     */
    protected boolean method_3921(class_1297 entity, double distance) {
        return false;
    }

    protected class_2561 method_62426(T entity) {
        return entity.method_5476();
    }

    protected float method_55831(class_10017 state) {
        return this.shadowRadius;
    }

    public void method_3936(class_10017 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        if (state.displayName != null) {
            queue.submit("label " + state.displayName.getString());
        }
    }
}
