/*
 * Keeps a list of particles and adds batches that share a start time. Each particle in a batch
 * gets a colour from a four-colour cycle, radius 1 and randomised speeds and height.
 */
package com.obsazo.widget;

import android.graphics.Color;

import java.util.ArrayList;

/**
* 利用集合体来进行绘制粒子
*/
public class ParticleSet {
ArrayList<Particle> particleSet =
	new ArrayList<Particle>();
public void addParticle(int cnt,double startTime) {
    for (int i = 0; i < cnt; i++) {
        // Math.random is in [0, 1), so vertical speed falls in [-30, -20), horizontal speed in
        // (-10, 10], x is 160 and y is between 90 and 100.
        Particle p = new Particle(getColor(i), 1,
                     -30 + 10 * Math.random(),10 - 20 * Math.random(),
                         160,(int) (100 - 10 * Math.random()),startTime);
        particleSet.add(p);
    }
}

/**
 * Index 5 gives 5 % 4 = 1, so blue; a negative index gives a negative remainder and keeps the red
 * default.
 */
public int getColor(int index) {
    int color = Color.RED;
    switch (index % 4) {
    case 0:
        color = Color.RED;
        break;
    case 1:
        color = Color.BLUE;
        break;
    case 2:
        color = Color.YELLOW;
        break;
    case 3:
        color = Color.GRAY;
        break;
    }
    return color;
}
}
