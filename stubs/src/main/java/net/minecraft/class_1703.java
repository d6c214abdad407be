// Stand-in for Minecraft's ScreenHandler (intermediary class_1703): a menu's slots, cursor, clicks, quick moves and properties.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class class_1703 {
    public final class_2371<class_1735> field_7761 = class_2371.growable();
    public final int field_7763;
    @Nullable
    private final class_3917<?> type;
    private final List<class_3913> properties = new ArrayList<>();
    private class_1799 cursorStack = class_1799.field_8037;

    protected class_1703(@Nullable class_3917<?> type, int syncId) {
        this.type = type;
        this.field_7763 = syncId;
    }

    public class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = this.field_7761.size();
        this.field_7761.add(slot);
        return slot;
    }

    public class_1735 method_7611(int index) {
        return this.field_7761.get(index);
    }

    public void method_17360(class_3913 delegate) {
        this.properties.add(delegate);
    }

    // getType
    @Nullable
    public class_3917<?> method_17358() {
        // Gives null for a menu built without a type, while the game throws
        // UnsupportedOperationException.
        return this.type;
    }

    // setProperty: a property value synced from the server's menu, numbered across all delegates.
    public void method_7606(int id, int value) {
        for (class_3913 delegate : this.properties) {
            if (id < delegate.method_17389()) {
                delegate.method_17391(id, value);
                return;
            }
            id -= delegate.method_17389();
        }
    }

    // What sendContentUpdates sends: a copy of every slot's stack and every property value, to the client's copy of this menu.
    void copyContentsTo(class_1703 clientHandler) {
        for (int i = 0; i < this.field_7761.size(); i++) {
            clientHandler.method_7611(i).method_53512(this.field_7761.get(i).method_7677().method_7972());
        }
        int id = 0;
        for (class_3913 delegate : this.properties) {
            for (int i = 0; i < delegate.method_17389(); i++) {
                clientHandler.method_7606(id++, delegate.method_17390(i));
            }
        }
    }

    public class_1799 method_34255() {
        return this.cursorStack;
    }

    public abstract boolean method_7597(class_1657 player);

    public abstract class_1799 method_7601(class_1657 player, int slot);

    public boolean method_7604(class_1657 player, int id) {
        return false;
    }

    // A pickup click: the left button (0) picks up, puts down, merges or swaps whole stacks.
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        // actionType is ignored, so every click is handled as a pickup, while the game also
        // handles quick move, swap, throw, clone and drag. Clicks outside the slots only return,
        // where the game drops the cursor stack for a click outside the window.
        if (slotIndex < 0 || slotIndex >= this.field_7761.size()) {
            return;
        }
        class_1735 slot = this.field_7761.get(slotIndex);
        class_1799 slotStack = slot.method_7677();
        class_1799 cursor = this.cursorStack;
        if (slotStack.method_7960()) {
            if (!cursor.method_7960()) {
                this.cursorStack = slot.method_32756(cursor, button == 0 ? cursor.method_7947() : 1);
            }
        } else if (cursor.method_7960()) {
            int amount = button == 0 ? slotStack.method_7947() : (slotStack.method_7947() + 1) / 2;
            class_1799 taken = slot.method_7671(amount);
            this.cursorStack = taken;
            slot.method_7667(player, taken);
        } else if (slot.method_7680(cursor)) {
            if (class_1799.method_31577(slotStack, cursor)) {
                this.cursorStack = slot.method_32756(cursor, button == 0 ? cursor.method_7947() : 1);
            } else if (cursor.method_7947() <= slot.method_7676(cursor)) {
                this.cursorStack = slotStack;
                slot.method_53512(cursor);
            }
        }
        slot.method_7668();
    }

    // Moves the stack into the first slots of the range that take it: first onto equal stacks, then into an empty slot.
    protected boolean method_7616(class_1799 stack, int startIndex, int endIndex, boolean fromLast) {
        boolean moved = false;
        if (stack.method_7914() > 1) {
            for (int i = fromLast ? endIndex - 1 : startIndex; !stack.method_7960() && (fromLast ? i >= startIndex : i < endIndex); i += fromLast ? -1 : 1) {
                class_1735 slot = this.field_7761.get(i);
                class_1799 existing = slot.method_7677();
                if (!existing.method_7960() && class_1799.method_31577(stack, existing)) {
                    int total = existing.method_7947() + stack.method_7947();
                    int max = slot.method_7676(existing);
                    if (total <= max) {
                        stack.method_7939(0);
                        existing.method_7939(total);
                        slot.method_7668();
                        moved = true;
                    } else if (existing.method_7947() < max) {
                        stack.method_7934(max - existing.method_7947());
                        existing.method_7939(max);
                        slot.method_7668();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.method_7960()) {
            for (int i = fromLast ? endIndex - 1 : startIndex; fromLast ? i >= startIndex : i < endIndex; i += fromLast ? -1 : 1) {
                class_1735 slot = this.field_7761.get(i);
                if (slot.method_7677().method_7960() && slot.method_7680(stack)) {
                    slot.method_53512(stack.method_7971(Math.min(stack.method_7947(), slot.method_7676(stack))));
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }

    // onClosed: what the cursor holds goes back to the player.
    public void method_7595(class_1657 player) {
        if (!this.cursorStack.method_7960()) {
            class_1799 stack = this.cursorStack;
            this.cursorStack = class_1799.field_8037;
            // The cursor stack goes only into the first empty inventory slot, while the game
            // merges it into equal stacks and drops it if the player cannot take it.
            for (int i = 0; i < player.method_31548().method_5439() && !stack.method_7960(); i++) {
                if (player.method_31548().method_5438(i).method_7960()) {
                    player.method_31548().method_5447(i, stack);
                    stack = class_1799.field_8037;
                }
            }
        }
    }
}
