// Stand-in for the Nokia phone's API (com.nokia.mid.ui), which no registry serves: a canvas that
// covers the whole screen, handed on to MIDP 2.0's full-screen mode.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
