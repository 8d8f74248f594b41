// Stand-in for GeckoLib's BakedGeoModel (not the real library): a loaded .geo.json (its geometry is not drawn).
package software.bernie.geckolib.cache.object;

import com.google.gson.JsonArray;

public record BakedGeoModel(JsonArray geometry) {
}
