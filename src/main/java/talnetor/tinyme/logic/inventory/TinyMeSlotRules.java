/*
 * Static checks for what may enter the offhand and food slots. The food cap of 16 matches
 * MAX_STACK in TinyMeFoodSlot.
 */
package talnetor.tinyme.logic.inventory;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1819;
import net.minecraft.class_9334;

public final class TinyMeSlotRules {
    private TinyMeSlotRules() {
    }

    public static boolean canInsertOffhand(class_1799 stack) {
        return stack.method_7909() instanceof class_1819 || stack.method_31574(class_1802.field_8288);
    }

    public static boolean canInsertFood(class_1799 stack, class_1799 existing) {
        if (stack.method_58694(class_9334.field_50075) == null) {
            return false;
        }
        // An edible stack fits an empty slot or one holding the same item. Counts are not checked
        // here.
        return existing.method_7960() || existing.method_31574(stack.method_7909());
    }

    public static int getFoodMaxCount() {
        return 16;
    }
}
