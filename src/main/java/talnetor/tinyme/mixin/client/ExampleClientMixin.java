/*
 * Declares an empty client-only class with no members or behavior.
 */
package talnetor.tinyme.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
final class ExampleClientMixin {
}
