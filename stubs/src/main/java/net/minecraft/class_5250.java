// Stand-in for Minecraft's MutableText (intermediary class_5250).
package net.minecraft;

public final class class_5250 implements class_2561 {
    private final String text;

    class_5250(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        return this.text;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_5250 text && text.text.equals(this.text);
    }

    @Override
    public int hashCode() {
        return this.text.hashCode();
    }

    @Override
    public String toString() {
        // Bare text; Minecraft's toString also lists style and siblings.
        return this.text;
    }
}
