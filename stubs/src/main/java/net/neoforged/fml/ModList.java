// Stand-in for NeoForge's ModList (not the real loader): the ids of the mods installed in this run.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.neoforged.neoforgespi.language.IModFileInfo;

public final class ModList {
    private static ModList instance;

    private final Set<String> modIds;

    private ModList(Collection<String> modIds) {
        this.modIds = Set.copyOf(modIds);
    }

    /** Called by the loader once the mods are found, before any is constructed. */
    public static ModList of(Collection<String> modIds) {
        instance = new ModList(modIds);
        return instance;
    }

    public static ModList get() {
        return instance;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }

    /**
     * The file of a loaded mod, or null. Mods share one class path here, so its resources are looked up on the class
     * path: the first root holding the entry wins.
     */
    @Nullable
    public IModFileInfo getModFileById(String modId) {
        if (!isLoaded(modId)) {
            return null;
        }
        return () -> pathName -> resourcePath(String.join("/", pathName));
    }

    private static Path resourcePath(String name) {
        URL url = Thread.currentThread().getContextClassLoader().getResource(name);
        if (url == null) {
            // An entry missing from the class path gives a path relative to the working directory,
            // while NeoForge resolves the name inside the mod's own file.
            return Path.of(name);
        }
        try {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException e) {
                    // already open: Path.of finds it
                }
            }
            return Path.of(uri);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
