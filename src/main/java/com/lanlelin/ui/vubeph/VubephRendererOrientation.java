package com.lanlelin.ui.vubeph;

/**
 * Passed down the tree by propagateOrientation; setup and AspectBreakZoom only ever set Portrait.
 */
public enum VubephRendererOrientation {
	Portrait,
	Landscape
}
