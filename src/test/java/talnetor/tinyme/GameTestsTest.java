package talnetor.tinyme;

import java.util.stream.Stream;

import net.fabricmc.fabric.impl.gametest.TestServer;
import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

class GameTestsTest {
    // Every @GameTest method of the fabric-gametest entrypoints, run on the stand-in test server.
    @TestFactory
    Stream<DynamicTest> gameTestsPass() {
        // Adds one dynamic test per entry, named by its key; an entrypoint with no entries adds no
        // tests.
        return FabricLoader.getInstance().getEntrypoints("fabric-gametest", Object.class).stream()
                .flatMap(entrypoint -> TestServer.tests(entrypoint.getClass()).entrySet().stream())
                .map(test -> DynamicTest.dynamicTest(test.getKey(), test.getValue()::run));
    }
}
