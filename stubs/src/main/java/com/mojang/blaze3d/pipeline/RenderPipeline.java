// Stand-in for Minecraft's Blaze3D RenderPipeline: names how something is drawn.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
