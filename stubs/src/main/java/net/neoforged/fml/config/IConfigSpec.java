// Stand-in for NeoForge's IConfigSpec (not the real loader): what the loader needs from a config spec.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec {
    /** Puts defaults and comments where values are missing or invalid; returns whether anything changed. */
    boolean correct(CommentedConfig config);

    /** Takes the (corrected) values of the file as the live ones. */
    void acceptConfig(CommentedConfig config);
}
