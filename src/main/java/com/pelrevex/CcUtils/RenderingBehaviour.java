package com.pelrevex.CcUtils;

/**
 * The behaviour used in rendering textures.
 */
public enum RenderingBehaviour {
	/**
	 * OpenGL ES context was reloaded. Request textures to be destructed and recreated.
	 * @sa CcUtilsView
	 * @sa CcUtilsRenderer
	 */
    ShutdownRestart,
    /**
     * Application paused and resumed. Request textures to be recreated, although no need for re-destruction.
     */
    ReloadTexturesOnResume,
}
