// Stand-in for Minecraft's EntityType (intermediary class_1299): makes entities of one kind; a few vanilla hostiles.
package net.minecraft;

public class class_1299<T extends class_1297> implements class_5575<class_1297, T> {
    public static final class_1299<class_1642> field_6051 = vanilla("zombie", class_1642::new, 1.95F);
    public static final class_1299<class_1576> field_6071 = vanilla("husk", class_1576::new, 1.95F);
    public static final class_1299<class_1548> field_6046 = vanilla("creeper", class_1548::new, 1.7F);
    public static final class_1299<class_1560> field_6091 = vanilla("enderman", class_1560::new, 2.9F);
    /**
     * Not put in the registry, unlike Minecraft's PLAYER, so its toString falls back to "player".
     */
    public static final class_1299<class_1657> field_6097 = new class_1299<>((type, world) -> null, class_4048.method_18385(0.6F, 1.8F));

    private final class_4049<T> factory;
    private final class_4048 dimensions;

    public class_1299(class_4049<T> factory, class_4048 dimensions) {
        this.factory = factory;
        this.dimensions = dimensions;
    }

    private static <T extends class_1297> class_1299<T> vanilla(String id, class_4049<T> factory, float height) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60656(id),
                new class_1299<>(factory, class_4048.method_18385(0.6F, height)));
    }

    // create
    public T method_5883(class_1937 world, class_3730 reason) {
        // Ignores the reason and makes any type, while Minecraft's create gives null for a type
        // the world's features don't enable.
        return this.factory.create(this, world);
    }

    class_4048 dimensions() {
        return this.dimensions;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T method_31796(class_1297 entity) {
        return entity.method_5864() == this ? (T) entity : null;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        return id == null ? "player" : id.toString();
    }

    // EntityType.EntityFactory
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
