// Stand-in for Minecraft's ArmedEntityRenderState (intermediary class_10426): held items and arm poses.
package net.minecraft;

public class class_10426 extends class_10042 {
    public class_572.class_573 field_55304 = class_572.class_573.field_3409;
    public class_572.class_573 field_55306 = class_572.class_573.field_3409;
    public class_1799 rightHandItem = class_1799.field_8037;
    public class_1799 leftHandItem = class_1799.field_8037;

    // Takes the items in the entity's hands.
    public static void method_65577(class_1309 entity, class_10426 state, class_10442 itemModelManager) {
        boolean rightHanded = entity.method_6068() == class_1306.field_6183;
        state.rightHandItem = entity.method_5998(rightHanded ? class_1268.field_5808 : class_1268.field_5810).method_7972();
        state.leftHandItem = entity.method_5998(rightHanded ? class_1268.field_5810 : class_1268.field_5808).method_7972();
    }
}
