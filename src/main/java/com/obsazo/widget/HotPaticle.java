/*
 * Holds a particle's start position, its mutable current position, and the Matrix that
 * ParticleView concatenates onto the canvas to draw it.
 */
package com.obsazo.widget;

import android.graphics.Matrix;

/**
 * 热度粒子：当前坐标、出发坐标和绘制时使用的变换矩阵，由 ParticleThread 移动。
 */
public class HotPaticle {
	float startX;
	float startY;
	private float x;
	private float y;
	Matrix matrix = new Matrix();

	public HotPaticle(float startX, float startY) {
		this.startX = startX;
		this.startY = startY;
		this.x = startX;
		this.y = startY;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
