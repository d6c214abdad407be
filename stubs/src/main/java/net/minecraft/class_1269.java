// Stand-in for Minecraft's ActionResult (intermediary class_1269): success, fail or pass.
package net.minecraft;

public interface class_1269 {
    /**
     * Minecraft also has CONSUME, SUCCESS_SERVER and other results, but this stub has only these
     * three.
     */
    class_9860 field_5812 = new class_9860();
    class_9857 field_5814 = new class_9857();
    class_9859 field_5811 = new class_9859();

    default boolean method_23665() {
        return false;
    }

    // ActionResult.Success
    final class class_9860 implements class_1269 {
        @Override
        public boolean method_23665() {
            return true;
        }

        @Override
        public String toString() {
            return "SUCCESS";
        }
    }

    // ActionResult.Fail
    final class class_9857 implements class_1269 {
        @Override
        public String toString() {
            return "FAIL";
        }
    }

    // ActionResult.Pass
    final class class_9859 implements class_1269 {
        @Override
        public String toString() {
            return "PASS";
        }
    }
}
