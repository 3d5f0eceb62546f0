/*
 * Shows a button as centered text over a classic filled base. configState derives each state's
 * colors from the component background: raised edges for normal and active, inverted edges and a
 * lighter fill for pressed, and dark flat edges for disabled. drawButton then writes the text onto
 * each state's image. setText and setHighlight only mark the images for rebuilding, so changes
 * show on the next paint.
 */
package com.quanerio.awt;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

/** zTextButton: botón con texto centrado
 */

public class zTextButton extends zGenericButton
{
	protected String	text;
	protected Color		highlight;

	public zTextButton()
	{
		// With empty text drawButton draws nothing, leaving only the base.
		this("");
	}

	public zTextButton(String _text)
	{
		this(_text,Color.blue);
	}

	public zTextButton(String _text, Color _highlight)
	{
		text=_text;
		highlight=_highlight;
		state=STATE_NORMAL;
		// The base is cloned once per state, and each clone is recolored later by configState.
		setButtonBase(new zButtonBaseClassic());
	}

	protected void configState(zIButtonBase _bbase, int _state)
	{
		if ( _bbase != null )
		{
			switch (_state)
			{
				case STATE_DISABLED:
					_bbase.setParameter("fillcolor",getBackground());
					_bbase.setParameter("topleftcolor",getBackground().darker());
					_bbase.setParameter("bottomrightcolor",getBackground().darker());
					break;

				case STATE_NORMAL:
					_bbase.setParameter("fillcolor",getBackground());
					_bbase.setParameter("topleftcolor",getBackground().brighter().brighter());
					_bbase.setParameter("bottomrightcolor",getBackground().darker().darker());
					break;

				case STATE_ACTIVE:
					_bbase.setParameter("fillcolor",getBackground());
					_bbase.setParameter("topleftcolor",getBackground().brighter().brighter());
					_bbase.setParameter("bottomrightcolor",getBackground().darker().darker());
					break;

				case STATE_PRESSED:
					_bbase.setParameter("fillcolor",getBackground().brighter());
					_bbase.setParameter("topleftcolor",getBackground().darker().darker());
					_bbase.setParameter("bottomrightcolor",getBackground().brighter().brighter());
					// STATE_PRESSED_DISABLED has no case here, so its base keeps the defaults from
					// clearParameters: light gray fill and no edges.
					break;
			}
		}
	}

	protected void drawButton(Image _img, int _state)
	{
		Graphics	gr=null;
		Color		col;
		int 		x=0;
		int 		y=0;
		int 		w=0;
		int 		h=0;
		int 		tw=0;
		int 		th=0;
		FontMetrics	fm=null;

		if ( text != null && !text.equals("") && _img != null )
		{
			if ( (gr=_img.getGraphics()) != null )
			{
				// Se dibuja la cadena de texto
				w=size().width;
				h=size().height;
				fm=getFontMetrics(getFont());
				tw=fm.stringWidth(text);
				th=fm.getHeight();
				x=( w - tw ) / 2;
				// The baseline centers the text box vertically; with h=20, th=14 and ascent 11,
				// y=3+11=14, and with w=80 and tw=40, x=20.
				y=( h - th ) / 2 + fm.getAscent();

				col=getForeground();
				switch (_state)
				{
					case STATE_PRESSED:
						// Falls through on purpose: pressed text moves one pixel down and right to
						// match the sunken base, and also uses the highlight color.
						x++;
						y++;

					case STATE_ACTIVE:
						col=highlight;
						break;
				}

				gr.setFont(getFont());
				gr.setColor(col);
				gr.drawString(text,x,y);
				gr.dispose();
			}
		}
	}

	/** Regresar el color de resaltado
	 */
	public final Color getHighlight()
	{
		return highlight;
	}

	/** Regresar el contenido del texto
	 */
	public final String getText()
	{
		return text;
	}

	public final void setHighlight(Color _highlight)
	{
		highlight=_highlight;
		// Only sets a flag; no repaint is requested here.
		rebuild();
	}

	public final void setText(String _text)
	{
		text=_text;
		rebuild();
	}
}
