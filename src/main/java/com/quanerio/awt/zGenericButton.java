package com.quanerio.awt;

import java.awt.Canvas;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/** zGenericButton class
 */

public abstract class zGenericButton extends Canvas
{
	// Modo de funcionamiento
	public static final int	MODE_PUSH=0;
	public static final int	MODE_TOGGLE=1;
	protected int			mode=MODE_PUSH;

	// Estado del botón
	public static final int STATE_DISABLED=0;
	public static final int STATE_NORMAL=1;
	public static final int STATE_ACTIVE=2;
	public static final int STATE_PRESSED=3;
	public static final int STATE_PRESSED_DISABLED=4;
	/**
	 * Array size covering every STATE_ value, used to index buttonBase and images by state.
	 */
	private static final int NUM_STATES=STATE_PRESSED_DISABLED+1;
	protected int			 state=STATE_DISABLED;
	/**
	 * Toggle mode: the state mouseUp returns to, set by mouseDown from the state at press time.
	 */
	protected int			 currentStateToggle=STATE_ACTIVE;

	// BASE del botón
	private zIButtonBase[]		buttonBase=new zIButtonBase[NUM_STATES];
	static final zIButtonBase	defButtonBase=new zButtonBaseClassic();

	// Imágenes que componen el botón
	protected Image[]	images=new Image[NUM_STATES];
	protected int		width=0;
	protected int		height=0;

	// Lugar donde se ubicará la imagen base
	protected int		bbX=0;
	protected int		bbY=0;
	protected int		bbW=0;
	protected int		bbH=0;
	/**
	 * True once setButtonBaseRect has set an explicit base rectangle, so reshape scales it instead
	 * of replacing it with the full size.
	 */
	private boolean		bbRect=false;

	// Flag que indica si se necesita rehacer todo
	private boolean		needRebuild=true;

	private boolean		toggleIsOn=false;

	/**
	 * Resets each base and lets the subclass recolour it for its state, so colours track the
	 * current background on every rebuild.
	 */
	private void configBBase()
	{
		for ( int i=0; i < buttonBase.length; i++ )
			if ( buttonBase[i] != null )
			{
				buttonBase[i].clearParameters();
				configState(buttonBase[i],i);
			}
	}

	/** Se llama al configurar un elemento de la buttonBase
	 *  @param _bbase elemento de la buttonBase que se está configurando
	 *  @param _state estado que del elemento de la buttonBase que se configura
	 */
	protected abstract void configState(zIButtonBase _bbase, int _state);

	/** Deshabilitar el botón 
	 */
	public final void disable()
	{
		enable(false);
	}

	/** Método para dibujar el contenido del botón 
	 *  @param _img imagen en donde se dibuja el botón 
	 *  @param _state estado del botón que está siendo dibujado
	 */
	protected abstract void drawButton(Image _img, int _state);

	/** Habilitar el botón 
	 */
	public final void enable()
	{
		enable(true);
	}

	/** Cambiar el estado del botón 
	 *  @param _state si es true habilita el botón, en caso contrario lo deshabilita 
	 */
	public void enable(boolean _state)
	{
		if ( _state )
		{
			// Enabling from either disabled state always goes to STATE_NORMAL and drops any
			// pressed look.
			if ( state == STATE_DISABLED || state == STATE_PRESSED_DISABLED )
			{
				state=STATE_NORMAL;
				super.enable();
				repaint();
			}
		}
		else if ( state != STATE_DISABLED && state != STATE_PRESSED_DISABLED )
		{
			state=STATE_DISABLED;
			super.disable();
			repaint();
		}
	}

	/** Obtener el rectángulo que define el la base 
	 */
	public final Rectangle getButtonBaseRect()
	{
		return new Rectangle(bbX,bbY,bbW,bbH);
	}

	/** Obtener el estado actual del botón 
	 */
	public int getState()
	{
		return state;
	}

	/** Obtener el valor de habilitado 
	 */
	public final boolean isEnabled()
	{
		return !(state == STATE_DISABLED || state == STATE_PRESSED_DISABLED);
	}

	/**	Se ha presionado un botón del mouse
	 */
	public boolean mouseDown(Event _e, int _x, int _y)
	{
		if ( mode == MODE_PUSH )
			switch (state)
			{
				case STATE_ACTIVE:
					state=STATE_PRESSED;
					repaint();
					break;
			}

		// Toggle press records which state mouseUp should return to: from ACTIVE it stays pressed,
		// from PRESSED it comes back up.
		if ( mode == MODE_TOGGLE )
		{
			if ( state == STATE_ACTIVE )
				currentStateToggle=STATE_PRESSED;
			else if ( state == STATE_PRESSED )
				currentStateToggle=STATE_ACTIVE;

			switch (state)
			{
				case STATE_ACTIVE:
					state=STATE_PRESSED;
					repaint();
					break;
			}
		}

		return true;
	}

	/** El mouse ha entrado el área del canvas
	 */
	public boolean mouseEnter(Event _e, int _x, int _y)
	{
		switch (state)
		{
			case STATE_NORMAL:
				state=STATE_ACTIVE;
				repaint();
				break;
		}

		return true;
	}

	/** El mouse se ha salido del área del canvas
	 */
	public boolean mouseExit(Event _e, int _x, int _y)
	{
		if ( mode == MODE_PUSH )
			switch (state)
			{
				case STATE_ACTIVE:
				case STATE_PRESSED:
					state=STATE_NORMAL;
					repaint();
					break;
			}

		if ( mode == MODE_TOGGLE )
			switch (state)
			{
				case STATE_ACTIVE:
					state=STATE_NORMAL;
					repaint();
					break;
			}

		return true;
	}

	/**	Se ha liberado un botón del mouse
	 */
	public boolean mouseUp(Event _e, int _x, int _y)
	{
		// A release outside the base rectangle fires no action, so dragging off cancels the press.
		if ( !getButtonBaseRect().inside(_x,_y) )
			return true;

		if ( mode == MODE_PUSH )
			switch (state)
			{
				case STATE_PRESSED:
					state=STATE_ACTIVE;

					if ( getParent() != null )
						getParent().postEvent(new Event(this,Event.ACTION_EVENT,this));

					repaint();
					break;
			}

		if ( mode == MODE_TOGGLE )
			switch (state)
			{
				case STATE_PRESSED:

					// Toggle release from the down position leaves the state at STATE_PRESSED, so
					// the button stays latched.
					if ( currentStateToggle == STATE_ACTIVE )
						state=STATE_ACTIVE;

					if ( getParent() != null )
						getParent().postEvent(new Event(this,Event.ACTION_EVENT,this));

					repaint();
					break;
			}

		return true;
	}

	/** Saca una imagen del canvas
	 */
	public void paint(Graphics _g)
	{
		int i;

		if ( needRebuild )
		{
			// Obtener todas las imágenes
			configBBase();

			// Every state gets a base, so buttonBase must be filled for all NUM_STATES entries
			// before the first paint; if an image cannot be created yet, painting stops and
			// needRebuild stays true so it is retried.
			for ( i=0; i < images.length; i++ )
			{
				// Crear las imágenes
				if ( images[i] == null || images[i].getWidth(null) != width || images[i].getHeight(null) != height )
					if ( (images[i]=createImage(width,height)) == null )
						return;

				// Dibujar la BBase
				Graphics imgGraphics=images[i].getGraphics();
				buttonBase[i].drawImage(imgGraphics,bbX,bbY,bbW,bbH);
				imgGraphics.dispose();

				// Dibujar el contenido del botón
				drawButton(images[i],i);
			}

			needRebuild=false;
		}

		// state indexes images directly, so it must lie in 0..NUM_STATES-1.
		_g.drawImage(images[state],0,0,this);
	}

	/** Rehacer todas las imágenes en la siguiente repintada
	 */
	public void rebuild()
	{
		needRebuild=true;
	}

	/** Redimensiona el botón
	 */
	public void reshape(int _x, int _y, int _w, int _h)
	{
		// Only a size change resets the base rectangle and images; a pure move keeps them.
		if ( _w != width || _h != height )
		{
			if ( bbRect )
			{
				if ( width != 0 && height != 0 )
				{
					// Scales an explicit base proportionally, e.g. bbX=10 at width 100 becomes 20
					// at width 200.
					bbX=( bbX * _w ) / width;
					bbY=( bbY * _h ) / height;
					bbW=( bbW * _w ) / width;
					bbH=( bbH * _h ) / height;
				}
				else
				{
					bbX=0;
					bbY=0;
					bbW=_w;
					bbH=_h;
					bbRect=false;
				}
			}
			else
			{
				bbX=0;
				bbY=0;
				bbW=_w;
				bbH=_h;
			}

			width=_w;
			height=_h;
			needRebuild=true;
		}

		super.reshape(_x,_y,_w,_h);
	}

	/** Leer el zIButtonBase para todas las imágenes 
	 *  @param _bb Especificación del botón
	 */
	public final void setButtonBase(zIButtonBase _bb)
	{
		int i;

		if ( _bb != null )
		{
			// Each state gets its own clone so configState can give it different colours.
			for ( i=0; i < buttonBase.length; i++ )
				buttonBase[i]=(zIButtonBase)_bb.clone();

			needRebuild=true;
		}
	}

	/** Especifica la el rectángulo de la base 
	 */
	public final void setButtonBaseRect(int _x, int _y, int _w, int _h)
	{
		int	x2,y2;

		// Ignored unless the rectangle starts inside the current size; call after the button has
		// been sized.
		if (
			_x >= 0 && _x < width &&
			_y >= 0 && _y < height &&
			_w > 0 && _w <= width &&
			_h > 0 && _h <= height
		)
		{
			bbX=_x;
			bbY=_y;
			bbW=_w;
			bbH=_h;

			x2=bbX+bbW;
			y2=bbY+bbH;

			// Clips the width or height so the rectangle never runs past the button edge.
			if ( x2 >= width )
				bbW=width-bbX;

			if ( y2 >= height )
				bbH=height-bbY;

			bbRect=true;
			needRebuild=true;
		}
	}

	/** Especifica la base del botón 
	 */
	public final void setButtonBaseRect(Rectangle _r)
	{
		setButtonBaseRect(_r.x,_r.y,_r.width,_r.height);
	}

	/** Cambia el modo de funcionamiento
	 *  @param _mode Modos posibles: MODE_PUSH,MODE_TOGGLE
	 */
	public void setMode(int _mode)
	{
		mode=_mode;
	}

	/** Cambia el estado de un botón
	 *  @param _state STATE_DISABLED,STATE_NORMAL,STATE_ACTIVE,STATE_PRESSED,STATE_PRESSED_DISABLED
	 */
	public void setState(int _state)
	{
		// No range check; an out-of-range value fails when paint indexes images.
		state=_state;
		repaint();
	}

	/** Sobrecarga de update: pinta directamente sin borrar el fondo
	 */
	public final void update(Graphics _g)
	{
		// Skipping the background clear avoids flicker; the image covers the whole canvas.
		paint(_g);
	}
}
