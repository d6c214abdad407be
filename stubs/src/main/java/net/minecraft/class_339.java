// Stand-in for Minecraft's ClickableWidget (intermediary class_339): a widget with a message and a place on screen.
package net.minecraft;

public abstract class class_339 {
    final int x;
    final int y;
    private class_2561 message;

    protected class_339(int x, int y, class_2561 message) {
        this.x = x;
        this.y = y;
        this.message = message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    // getMessage
    public class_2561 method_25369() {
        return this.message;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Only the message text is recorded.
        context.text(this.message, this.x, this.y);
    }
}
