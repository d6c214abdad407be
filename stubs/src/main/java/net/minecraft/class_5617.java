// Stand-in for Minecraft's EntityRendererFactory (intermediary class_5617): makes a renderer from the render context.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T, ?> create(class_5618 context);

    // EntityRendererFactory.Context
    class class_5618 {
        private final class_5599 models = new class_5599();
        private final class_10197 equipmentRenderer = new class_10197();

        public class_630 method_32167(class_5601 layer) {
            return this.models.method_32072(layer);
        }

        public class_5599 method_32170() {
            return this.models;
        }

        public class_10197 method_64072() {
            return this.equipmentRenderer;
        }
    }
}
