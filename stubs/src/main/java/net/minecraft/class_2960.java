// Stand-in for Minecraft's Identifier (intermediary class_2960): a namespace and a path.
package net.minecraft;

public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) {
        // Neither the namespace nor the path is checked here, unlike Minecraft, which throws on
        // disallowed characters.
        return new class_2960(namespace, path);
    }

    public static class_2960 method_60656(String path) {
        return new class_2960("minecraft", path);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2960 id && id.namespace.equals(this.namespace) && id.path.equals(this.path);
    }

    @Override
    public int hashCode() {
        return this.namespace.hashCode() * 31 + this.path.hashCode();
    }

    @Override
    public String toString() {
        return this.namespace + ":" + this.path;
    }
}
