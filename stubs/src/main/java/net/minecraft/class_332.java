// Stand-in for Minecraft's DrawContext (intermediary class_332): keeps what is drawn, in order; nothing rasterises.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public class class_332 {
    public final List<String> drawn = new ArrayList<>();
    private boolean blurred;

    // The host blurs what lies behind a screen at most once per frame.
    void blur() {
        if (this.blurred) {
            throw new IllegalStateException("Can only blur once per frame");
        }
        this.blurred = true;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        // The colour is dropped, while Minecraft fills the rectangle with it.
        this.drawn.add("fill " + x1 + "," + y1 + " to " + x2 + "," + y2);
    }

    public void method_25290(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        this.drawn.add("texture " + texture + " at " + x + "," + y);
    }

    public void method_52706(RenderPipeline pipeline, class_2960 sprite, int x, int y, int width, int height) {
        this.drawn.add("sprite " + sprite + " at " + x + "," + y);
    }

    void text(class_2561 text, int x, int y) {
        this.drawn.add("text " + text.getString() + " at " + x + "," + y);
    }
}
