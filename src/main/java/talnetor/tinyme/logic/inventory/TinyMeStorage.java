/*
 * Implements class_1263 over nine slots, each starting as class_1799.field_8037. It adds saving
 * and loading under the "Storage" key, plus tryInsert, which tops up matching stacks before
 * filling an empty slot. method_5443 accepts every player, and method_5431 does nothing.
 */
package talnetor.tinyme.logic.inventory;

import talnetor.tinyme.core.entity.TinyMeEntity;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1262;
import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2371;

public final class TinyMeStorage implements class_1263 {
    /**
     * Every write uses set, so method_5439 keeps returning 9.
     */
    private final class_2371<class_1799> storage = class_2371.method_10213(9, class_1799.field_8037);

    public TinyMeStorage() {
    }

    public TinyMeStorage(TinyMeEntity entity) {
        this();
    }

    @Override
    public int method_5439() {
        return storage.size();
    }

    @Override
    public boolean method_5442() {
        for (int i = 0; i < storage.size(); i++) {
            if (!storage.get(i).method_7960()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return storage.get(slot);
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 stack = storage.get(slot);
        if (stack.method_7960()) {
            return class_1799.field_8037;
        }
        // method_7971 takes up to amount from the slot. If that leaves the slot's stack empty, the
        // slot is reset to field_8037.
        class_1799 split = stack.method_7971(amount);
        if (stack.method_7960()) {
            storage.set(slot, class_1799.field_8037);
        }
        return split;
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 stack = storage.get(slot);
        storage.set(slot, class_1799.field_8037);
        return stack;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        // Null is stored as field_8037, so no slot ever holds null.
        storage.set(slot, stack == null ? class_1799.field_8037 : stack);
    }

    @Override
    public void method_5431() {
    }

    @Override
    public boolean method_5443(class_1657 player) {
        return true;
    }

    @Override
    public void method_5448() {
        for (int i = 0; i < storage.size(); i++) {
            storage.set(i, class_1799.field_8037);
        }
    }

    public void writeNbt(class_11372 view) {
        class_11372 storageView = view.method_71461("Storage");
        class_1262.method_5426(storageView, storage);
    }

    public void readNbt(class_11368 view) {
        // A missing "Storage" entry leaves the current contents as they are instead of clearing
        // them.
        view.method_71420("Storage").ifPresent(storageView -> class_1262.method_5429(storageView, storage));
    }

    /**
     * Returns what could not be stored, and field_8037 means everything fit. The argument itself
     * changes: merged counts are taken from it, and if it lands in an empty slot, that same object
     * becomes the slot's stack.
     */
    public class_1799 tryInsert(class_1799 stack) {
        if (stack.method_7960()) {
            return class_1799.field_8037;
        }

        for (int i = 0; i < storage.size(); i++) {
            class_1799 existing = storage.get(i);
            // The first pass tops up stacks matched by method_31577, up to method_7914. For
            // example, a slot holding 60 with a max of 64 takes 4 of 10 incoming items, and the
            // other 6 carry on to later slots.
            if (!existing.method_7960() && class_1799.method_31577(existing, stack)) {
                int max = existing.method_7914();
                int space = max - existing.method_7947();
                if (space > 0) {
                    int move = Math.min(space, stack.method_7947());
                    existing.method_7933(move);
                    stack.method_7934(move);
                    if (stack.method_7960()) {
                        return class_1799.field_8037;
                    }
                }
            }
        }

        // The second pass puts the whole remainder into the first empty slot it finds.
        for (int i = 0; i < storage.size(); i++) {
            if (storage.get(i).method_7960()) {
                storage.set(i, stack);
                return class_1799.field_8037;
            }
        }

        return stack;
    }
}
