/*
 * Defines a static entity model, registered under the layer "tinyme:tinyme" with variant "main",
 * built from one flat "body" box textured from a 64 by 32 sheet.
 */
package talnetor.tinyme.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10042;
import net.minecraft.class_2960;
import net.minecraft.class_5601;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_583;
import net.minecraft.class_630;

@Environment(EnvType.CLIENT)
public class TinyMeBillboardModel extends class_583<class_10042> {

    public static final class_5601 MODEL_LAYER = new class_5601(class_2960.method_60655("tinyme", "tinyme"), "main");

    public TinyMeBillboardModel(class_630 root) {
        super(root);
    }

    public static class_5607 getTexturedModelData() {
        class_5609 modelData = new class_5609();
        class_5610 root = modelData.method_32111();

        // The box spans x −4 to 4, y −8 to 0 and z −1 to 1 from a pivot at y 24, so it is an 8 by
        // 8 panel two units thick with its UV origin at 0,0.
        root.method_32117("body",
                class_5606.method_32108()
                        .method_32101(0, 0)
                        .method_32097(-4.0F, -8.0F, -1.0F, 8.0F, 8.0F, 2.0F),
                class_5603.method_32091(0.0F, 24.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        return class_5607.method_32110(modelData, 64, 32);
    }

    /**
     * The body is empty, so no part is ever moved from its built pose.
     */
    @Override
    public void method_2819(class_10042 state) {
    }
}
