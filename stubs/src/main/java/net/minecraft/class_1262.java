// Stand-in for Minecraft's Inventories (intermediary class_1262): saves and loads a list of stacks by slot.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_1262 {
    private class_1262() {
    }

    public static void method_5426(class_11372 view, class_2371<class_1799> stacks) {
        List<Object[]> items = new ArrayList<>();
        for (int slot = 0; slot < stacks.size(); slot++) {
            if (!stacks.get(slot).method_7960()) {
                // Keeps copied stacks in Java arrays, where Minecraft encodes each stack, with its
                // slot, as saved data.
                items.add(new Object[]{slot, stacks.get(slot).method_7972()});
            }
        }
        view.put("Items", items);
    }

    public static void method_5429(class_11368 view, class_2371<class_1799> stacks) {
        if (!(view.get("Items") instanceof List<?> items)) {
            return;
        }
        for (Object entry : items) {
            Object[] item = (Object[]) entry;
            int slot = (Integer) item[0];
            if (slot >= 0 && slot < stacks.size()) {
                stacks.set(slot, ((class_1799) item[1]).method_7972());
            }
        }
    }
}
