package com.nordedex.bowling;

/**
 * Holder for a 2D transform: origin, scale, rotation and alpha.
 */
public final class Viewport {
	    int originX; // X 原点
	    int originY; // Y 原点
	    float scaleX; // X 放大率
	    float scaleY; // Y 放大率
	    float angle; // 回転角
	    float alpha; // α値
}
