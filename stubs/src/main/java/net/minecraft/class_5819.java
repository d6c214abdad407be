// Stand-in for Minecraft's Random (intermediary class_5819): a seeded pseudo-random source.
package net.minecraft;

/**
 * Minecraft's Random is an interface; here it wraps java.util.Random.
 */
public class class_5819 {
    private final java.util.Random random;

    public class_5819(long seed) {
        this.random = new java.util.Random(seed);
    }

    public int method_43048(int bound) {
        return this.random.nextInt(bound);
    }

    public float method_43057() {
        return this.random.nextFloat();
    }

    public double method_43058() {
        return this.random.nextDouble();
    }

    long nextLong() {
        return this.random.nextLong();
    }
}
