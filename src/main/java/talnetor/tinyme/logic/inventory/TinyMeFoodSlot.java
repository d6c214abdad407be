/*
 * Holds a single food stack. Only stacks that carry class_9334.field_50075 are accepted, and
 * counts are capped at 16. The stack is saved under the "food" key as a one-element list.
 */
package talnetor.tinyme.logic.inventory;

import talnetor.tinyme.core.entity.TinyMeEntity;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1262;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_9334;

public final class TinyMeFoodSlot {
    private static final int MAX_STACK = 16;

    private class_1799 stack = class_1799.field_8037;

    public TinyMeFoodSlot() {
    }

    public TinyMeFoodSlot(TinyMeEntity entity) {
        this();
    }

    public class_1799 getStack() {
        return stack;
    }

    public void setStack(class_1799 newStack) {
        // Null or empty input clears the slot. A non-edible stack, or a different item while the
        // slot is filled, is ignored and the old stack stays.
        if (newStack == null || newStack.method_7960()) {
            stack = class_1799.field_8037;
            return;
        }
        if (!isEdible(newStack)) {
            return;
        }
        if (!stack.method_7960() && !stack.method_31574(newStack.method_7909())) {
            return;
        }
        // The given object itself is stored, and clampMaxCount then works on that same object,
        // which the caller still holds.
        stack = newStack;
        clampMaxCount();
    }

    public void writeNbt(class_11372 view) {
        class_11372 foodView = view.method_71461("food");
        class_2371<class_1799> stacks = class_2371.method_10213(1, class_1799.field_8037);
        stacks.set(0, stack);
        class_1262.method_5426(foodView, stacks);
    }

    public void readNbt(class_11368 view) {
        view.method_71420("food").ifPresent(foodView -> {
            class_2371<class_1799> stacks = class_2371.method_10213(1, class_1799.field_8037);
            class_1262.method_5429(foodView, stacks);
            class_1799 loaded = stacks.get(0);
            // A saved stack that is missing, empty or not edible loads as an empty slot.
            if (loaded == null || loaded.method_7960() || !isEdible(loaded)) {
                stack = class_1799.field_8037;
                return;
            }
            stack = loaded;
            clampMaxCount();
        });
    }

    private static boolean isEdible(class_1799 stack) {
        return stack.method_58694(class_9334.field_50075) != null;
    }

    private void clampMaxCount() {
        if (!stack.method_7960() && stack.method_7947() > MAX_STACK) {
            stack.method_7939(MAX_STACK);
        }
    }
}
