// Stand-in for Minecraft's LivingEntityRenderer (intermediary class_922): a model with a texture, its features and the label.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_922<T extends class_1309, S extends class_10042, M extends class_583<? super S>> extends class_897<T, S> implements class_3883<S, M> {
    protected M field_4737;
    private final List<class_3887<S, M>> features = new ArrayList<>();

    protected class_922(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        this.field_4737 = model;
        this.shadowRadius = shadowRadius;
    }

    @Override
    public M method_4038() {
        return this.field_4737;
    }

    protected final boolean method_4046(class_3887<S, M> feature) {
        return this.features.add(feature);
    }

    public void method_62355(T entity, S state, float tickDelta) {
        super.method_62354(entity, state, tickDelta);
        state.field_53453 = 1.0F;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void method_62354(class_1297 entity, class_10017 state, float tickDelta) {
        method_62355((T) entity, (S) state, tickDelta);
    }

    public abstract class_2960 method_3885(S state);

    protected boolean method_62483(S state) {
        return true;
    }

    public void method_4054(S state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        this.field_4737.method_2819(state);
        // Submits a text line instead of drawing the model with matrices and texture.
        queue.submit("model " + this.field_4737 + " at scale " + state.field_53453 + " with " + method_3885(state));
        if (method_62483(state)) {
            for (class_3887<S, M> feature : this.features) {
                // Light is fixed at full brightness here; Minecraft passes the state's light level
                // and limb values.
                feature.method_4199(matrices, queue, 0xF000F0, state, 0.0F, 0.0F);
            }
        }
        super.method_3936(state, matrices, queue, camera);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void method_3936(class_10017 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        method_4054((S) state, matrices, queue, camera);
    }
}
