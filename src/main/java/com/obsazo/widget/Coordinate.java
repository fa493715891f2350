/*
 * Holds an x, y position and a speed as mutable package-visible fields.
 */
package com.obsazo.widget;

/**
 * 一片雪花的位置和每帧下落的像素数
 */
public class Coordinate {
	int x;
	int y;
	int speed;

	public Coordinate(int x, int y, int speed) {
		this.x = x;
		this.y = y;
		this.speed = speed;
	}
}
