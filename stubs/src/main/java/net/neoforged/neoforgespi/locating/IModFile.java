// Stand-in for NeoForge's IModFile (not the real loader): a mod's file (jar or folder) and what is inside it.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /** The path of an entry inside the mod file (it may not exist). */
    Path findResource(String... pathName);
}
