// Stand-in for NeoForge's IModFileInfo (not the real loader): what the loader knows about one mod file.
package net.neoforged.neoforgespi.language;

import net.neoforged.neoforgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
