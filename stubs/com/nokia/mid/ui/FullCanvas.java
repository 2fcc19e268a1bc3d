package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for Nokia's UI API, which no package registry serves: a full canvas is a MIDP 2.0
 * Canvas in full-screen mode, so the soft keys reach keyPressed and the whole screen is drawn.
 */
public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
