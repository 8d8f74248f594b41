/*
 * Builds every resource location once when the class loads, so each render-time lookup is just a
 * map read keyed by the block entity's current size and colour. Model and animation vary only with
 * size, while textures vary with both size and colour, hence the nested map.
 */
package fun.zalvelio.cores.client;

import fun.zalvelio.cores.CoreColor;
import fun.zalvelio.cores.CoreSize;
import fun.zalvelio.cores.ZalveLioCores;
import fun.zalvelio.cores.block.CoreBlockEntity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Model, animation and texture resolved by {@link CoreSize} / {@link CoreColor} straight from the
 * block entity: model and animation per size, texture per size and colour.
 */
public class CoreGeoModel extends GeoModel<CoreBlockEntity> {

    private static final Map<CoreSize, ResourceLocation> MODELS = new EnumMap<>(CoreSize.class);
    private static final Map<CoreSize, ResourceLocation> ANIMATIONS = new EnumMap<>(CoreSize.class);
    private static final Map<CoreSize, Map<CoreColor, ResourceLocation>> TEXTURES = new EnumMap<>(CoreSize.class);

    static {
        // Paths per size follow geo/block/core_<size>.geo.json and
        // animations/block/core_<size>.animation.json; textures add the colour id, giving one file
        // per size-colour pair.
        for (CoreSize size : CoreSize.values()) {
            MODELS.put(size, ZalveLioCores.id("geo/block/core_" + size.id() + ".geo.json"));
            ANIMATIONS.put(size, ZalveLioCores.id("animations/block/core_" + size.id() + ".animation.json"));
            Map<CoreColor, ResourceLocation> textures = new EnumMap<>(CoreColor.class);
            for (CoreColor color : CoreColor.values()) {
                textures.put(color, ZalveLioCores.id(
                        "textures/block/core_" + size.id() + "_" + color.id() + ".png"));
            }
            TEXTURES.put(size, textures);
        }
    }

    @Override
    public ResourceLocation getModelResource(CoreBlockEntity core) {
        return MODELS.get(core.size());
    }

    @Override
    public ResourceLocation getTextureResource(CoreBlockEntity core) {
        // Two-level lookup: size selects the inner map, then colour selects the texture; the
        // static block fills every size and colour pair.
        return TEXTURES.get(core.size()).get(core.color());
    }

    @Override
    public ResourceLocation getAnimationResource(CoreBlockEntity core) {
        return ANIMATIONS.get(core.size());
    }
}
