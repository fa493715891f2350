/*
 * Runs until isRunning is cleared. Every 80 ms it adds a new HotPaticle at the view's start point
 * and moves every particle in the view's list one step down and to the right. Each particle's
 * matrix is then translated by its new position. The list only grows while the thread runs.
 */
package com.obsazo.widget;

/**
*配合绘图使用
*/
public class ParticleThread extends Thread {
private HotPaticle mHotPaticle;
ParticleView father;
int sleepSpan = 80;
double time = 0.0;
double span = 0.15;
int degree=15;
/**
 * Volatile so a change from another thread ends the loop at its next check.
 */
volatile boolean isRunning=true;

public ParticleThread(ParticleView father,HotPaticle hotPaticle) {
	this.father = father;
	this.mHotPaticle = hotPaticle;
}

@Override
public void run() {
	while(isRunning){
		father.mHotPaticlesList.add(new HotPaticle(father.startX, father.startY));
	    for(int x=0;x<father.mHotPaticlesList.size();x++){
	    	father.mHotPaticlesList.get(x).setY(father.mHotPaticlesList.get(x).getY()+1);
	    	float span=father.mHotPaticlesList.get(x).getY()-father.mHotPaticlesList.get(x).startY;
	    	// Math.PI / 2 - Math.atan(1) equals π/4, so x grows by about 0.785 per tick.
	    	father.mHotPaticlesList.get(x).setX((float) (father.mHotPaticlesList.get(x).getX() + Math.PI / 2 - Math.atan(1)));
	    	// postTranslate adds to the existing matrix, so each tick shifts it again by the
	    	// particle's full current position.
	    	father.mHotPaticlesList.get(x).matrix.postTranslate(father.mHotPaticlesList.get(x).getX(),father.mHotPaticlesList.get(x).getY());
	    }
	    
	    // Grows by 0.15 per tick.
	    time += span;
	    try {
	        Thread.sleep(sleepSpan);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	super.run();
	}
}
