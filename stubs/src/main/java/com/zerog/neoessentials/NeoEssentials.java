// Stand-in for the NeoEssentials mod (not the real mod): starts its chat managers afresh when it loads.
package com.zerog.neoessentials;

import com.zerog.neoessentials.chat.AntiSpamManager;
import com.zerog.neoessentials.chat.MuteManager;

import net.neoforged.fml.common.Mod;

@Mod("neoessentials")
public final class NeoEssentials {
    public NeoEssentials() {
        MuteManager.clear();
        AntiSpamManager.reset();
    }
}
