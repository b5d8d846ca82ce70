/*
 * Public mutable holder for one flake's position, start point, start times, opacity, vertical
 * speed, index, live flag and scale.
 */
package com.cyvazo.qsd.ui.view;

public class SnowFlake {  
    //雪花当前的坐标.  
    public int x = 0;  
    public int y = 0;  
    //起始的坐标  
    public int startX = 0;  
    public int startY = 0;  
    //开始下降的时间  
    public long startTimeVertical = 0;  
    public long startTimeHorizontal;  
    //透明度和下降的速度  
    public int alpha = 255;  
    public int speedVertical = 0;  
    public int index;  
    public boolean isLive = false;  
    //缩放  
    public float scale = 1.0f;  
  }
