// Stand-in for Minecraft's Block (intermediary class_2248): a block's id, solidity and tags, with its one state.
package net.minecraft;

import java.util.Set;

public class class_2248 {
    final String id;
    final boolean solid;
    final Set<class_6862<class_2248>> tags;
    private final class_2680 defaultState = new class_2680(this);

    class_2248(String id, boolean solid, Set<class_6862<class_2248>> tags) {
        this.id = id;
        this.solid = solid;
        this.tags = tags;
    }

    // getDefaultState
    public class_2680 method_9564() {
        return this.defaultState;
    }

    @Override
    public String toString() {
        return this.id;
    }
}
