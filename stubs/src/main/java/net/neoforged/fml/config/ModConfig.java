// Stand-in for NeoForge's ModConfig (not the real loader): a mod's config file and the spec that reads it.
package net.neoforged.fml.config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.neoforged.fml.ModContainer;

public final class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }

    private final IConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container) {
        this.spec = spec;
        this.fileName = container.getModId() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    /** Reads {@code dir/fileName}, writes it back when values were missing or corrected, then hands it to the spec. */
    public void load(Path dir) throws java.io.IOException {
        Files.createDirectories(dir);
        try (CommentedFileConfig file = CommentedFileConfig.builder(dir.resolve(fileName), TomlFormat.instance())
                .preserveInsertionOrder().sync().build()) {
            file.load();
            if (spec.correct(file)) {
                file.save();
            }
            spec.acceptConfig(file);
        }
    }
}
