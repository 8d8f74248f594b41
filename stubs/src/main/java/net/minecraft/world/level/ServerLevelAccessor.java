// Stand-in for Minecraft's ServerLevelAccessor (not the real game): a world access on the server, which knows its level.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
