// Stand-in for Mojang's FogShape (not the real game): the shape of the shader fog.
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE,
    CYLINDER
}
