package com.seltefen.easyAIS;

/**
 * Adds nothing of its own; all drawing and state come from AisMapOverlay.
 */
public class AisPosIcon extends AisMapOverlay{
	
	/**
	 * Constructor
	 * @param color
	 * @param size
	 * @param x
	 * @param y
	 */
	public AisPosIcon(int color, int size, int x, int y){
		super(color, size, x, y);
	}
}
