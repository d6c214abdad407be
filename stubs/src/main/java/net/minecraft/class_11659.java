// Stand-in for Minecraft's OrderedRenderCommandQueue (intermediary class_11659): keeps what renderers submit, in order; nothing rasterises.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_11659 {
    public final List<String> submitted = new ArrayList<>();

    void submit(String command) {
        this.submitted.add(command);
    }
}
