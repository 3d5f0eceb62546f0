package com.quanerio.awt;

import java.awt.Graphics;
import java.awt.Image;

/** zImageButton: botón dibujado a partir de imágenes
 */

public class zImageButton extends zGenericButton
{
	protected Image	frames=null;
	protected int	frameH=0;

	public zImageButton(Image _frames)
	{
		frames=_frames;
		// La imagen contiene cuatro cuadros apilados verticalmente
		frameH=frames.getHeight(this)>>>2;
		state=STATE_NORMAL;
	}

	public zImageButton(Image[] _images)
	{
		// Requires at least four images; images[4] (STATE_PRESSED_DISABLED) stays null.
		images[0]=_images[0];
		images[1]=_images[1];
		images[2]=_images[2];
		images[3]=_images[3];
		state=STATE_NORMAL;
	}

	/** Cargar las especificaciones de las imágenes del botón
	 * @param _state Indica cuales son los parámetros que definen el estado seleccionado.
	 */
	protected void configState(zIButtonBase _bbase, int _state)
	{
	}

	/** Método para dibujar el contenido del botón
	 * @param _img imagen del botón
	 * @param _state Indica cuál estado del botón ha sido dibujado
	 */
	protected void drawButton(Image _img, int _state)
	{
	}

	/** Repintar el botón
	 */
	public void paint(Graphics _g)
	{
		// A frame is selected by shifting the strip up by state frame heights, e.g. state 2 with
		// frameH 20 draws at y=-40.
		if ( frames == null )
			_g.drawImage(images[state],0,0,this);
		else
			_g.drawImage(frames,0,-( state * frameH ),this);
	}
}
