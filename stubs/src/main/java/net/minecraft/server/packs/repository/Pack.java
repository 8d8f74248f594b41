// Stand-in for Minecraft's Pack (not the real game): a resource or data pack a repository can select.
package net.minecraft.server.packs.repository;

import javax.annotation.Nullable;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;

/**
 * Keeps a pack's location, resource opener, type and selection settings; it stores no metadata,
 * unlike Minecraft's Pack.
 */
public class Pack {
    private final PackLocationInfo location;
    private final Pack.ResourcesSupplier resources;
    private final PackType type;
    private final PackSelectionConfig selectionConfig;

    private Pack(PackLocationInfo location, Pack.ResourcesSupplier resources, PackType type, PackSelectionConfig selectionConfig) {
        this.location = location;
        this.resources = resources;
        this.type = type;
        this.selectionConfig = selectionConfig;
    }

    /** The pack, or null when it has no pack.mcmeta. */
    @Nullable
    public static Pack readMetaAndCreate(PackLocationInfo location, Pack.ResourcesSupplier resources, PackType type,
            PackSelectionConfig selectionConfig) {
        try (PackResources opened = resources.openPrimary(location)) {
            // This only tests that pack.mcmeta exists, while Minecraft also parses the file.
            if (opened.getRootResource("pack.mcmeta") == null) {
                return null;
            }
        }
        return new Pack(location, resources, type, selectionConfig);
    }

    public String getId() {
        return location.id();
    }

    public PackLocationInfo location() {
        return location;
    }

    public PackResources open() {
        return resources.openPrimary(location);
    }

    public PackType getType() {
        return type;
    }

    public boolean isRequired() {
        return selectionConfig.required();
    }

    public PackSource getPackSource() {
        return location.source();
    }

    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);
    }

    public enum Position {
        TOP,
        BOTTOM
    }
}
