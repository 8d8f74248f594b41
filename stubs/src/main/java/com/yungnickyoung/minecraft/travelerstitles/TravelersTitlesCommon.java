// Stand-in for Traveler's Titles' TravelersTitlesCommon (not the real mod): holds the client's title manager.
package com.yungnickyoung.minecraft.travelerstitles;

import com.yungnickyoung.minecraft.travelerstitles.render.TitleRenderManager;

public class TravelersTitlesCommon {
    public static final String MOD_ID = "travelerstitles";

    /** Set up by Traveler's Titles' client start; here it exists from the start, as with the mod installed. */
    public static TitleRenderManager titleManager = new TitleRenderManager();
}
