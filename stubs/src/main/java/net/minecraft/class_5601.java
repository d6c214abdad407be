// Stand-in for Minecraft's EntityModelLayer (intermediary class_5601): names a model.
package net.minecraft;

public record class_5601(class_2960 id, String name) {
}
