// Stand-in for Minecraft's ArmorFeatureRenderer (intermediary class_970): draws worn armour that has a model.
package net.minecraft;

public class class_970<S extends class_10034, M extends class_572<S>, A extends class_572<S>> extends class_3887<S, M> {
    private final class_11677<A> models;

    /**
     * The equipment renderer argument is ignored here.
     */
    public class_970(class_3883<S, M> context, class_11677<A> models, class_10197 equipmentRenderer) {
        super(context);
        this.models = models;
    }

    public static boolean method_64081(class_1799 stack, class_1304 slot) {
        class_10192 equippable = stack.method_58694(class_9334.field_54196);
        // Only the slot is checked here; Minecraft also requires an equipment asset model.
        return equippable != null && equippable.comp_3174() == slot;
    }

    public void method_17157(class_4587 matrices, class_11659 queue, int light, S state, float limbAngle, float limbDistance) {
        submit(queue, state.field_55309, class_1304.field_6169, this.models.head());
        submit(queue, state.field_53418, class_1304.field_6174, this.models.chest());
        submit(queue, state.field_53419, class_1304.field_6172, this.models.legs());
        submit(queue, state.field_53420, class_1304.field_6166, this.models.feet());
    }

    private static void submit(class_11659 queue, class_1799 stack, class_1304 slot, class_572<?> model) {
        if (method_64081(stack, slot)) {
            queue.submit("armor " + stack + " on " + model);
        }
    }

    @Override
    public void method_4199(class_4587 matrices, class_11659 queue, int light, S state, float limbAngle, float limbDistance) {
        method_17157(matrices, queue, light, state, limbAngle, limbDistance);
    }
}
