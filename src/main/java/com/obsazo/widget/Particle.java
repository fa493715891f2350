/*
 * Holds one particle's colour, radius, start and current position, start-time offset and initial
 * vertical and horizontal speeds; the current position starts equal to the start.
 */
package com.obsazo.widget;

/**
* 粒子类
*/
public class Particle {
int color;     //粒子颜色
int r;      //粒子半径
int x,y;    //当前坐标
int startX,startY;   //开始坐标
double startTime;     //运动时间的偏移量
double ver_v,hor_v;  //竖直、水平初速
public Particle(int color,int r,double ver_v,double hor_v,int x,int y,double startTime){
    this.color=color;
    this.r=r;
    this.ver_v=ver_v;
    this.hor_v=hor_v;
    this.startX=x;
    this.startY=y;
    this.x=x;
    this.y=y;
    this.startTime=startTime;
}

}
