package com.lanlelin.ui.vubeph;

/**
 * Passed down the tree by propagateOrentation; setup and AspectBreakZoom only ever set Portrait.
 */
public enum VubephRendererOrientation {
	Portrait,
	Landscape
}
