/*
 * Client initializer with an empty body, so it registers nothing on the client side.
 */
package talnetor.tinyme;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class TinyMeClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
    }
}
