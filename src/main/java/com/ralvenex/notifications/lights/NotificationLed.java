/*
 * Declares LED control with colour constants from COLOR_NONE (0) to COLOR_BLACK (14) that turnOn
 * and setFlashing take as colour arguments, and turnOff to stop the light.
 */
package com.ralvenex.notifications.lights;

public interface NotificationLed {
    
    int COLOR_NONE   = 0;
    int COLOR_WHITE  = 1;
    int COLOR_RED    = 2;
    int COLOR_GREEN  = 3;
    int COLOR_BLUE   = 4;
    int COLOR_YELLOW = 5;
    int COLOR_ORANGE = 6;
    int COLOR_CYAN   = 7;
    int COLOR_PURPLE = 8;
    int COLOR_BROWN  = 9;
    int COLOR_BURGUNDY = 10;
    int COLOR_PINK   = 11;
    int COLOR_MAGENTA = 12;
    int COLOR_GREY   = 13;
    int COLOR_BLACK  = 14;
    
    void turnOn(int color);
    
    void setFlashing(int onColorMain, int onTimeMainMs, int onColorDetail, int onTimeDetailMs);    
    
    void turnOff();
}
