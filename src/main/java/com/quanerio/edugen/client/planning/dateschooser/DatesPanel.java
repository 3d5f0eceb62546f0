package com.quanerio.edugen.client.planning.dateschooser;

import com.quanerio.edugen.client.planning.AppletDates;
import com.quanerio.util.zUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.io.DataInputStream;
import java.io.IOException;

//The DatesPanel class is created to share code between the
//DatesPanelNew and DatesPanelChange classes

//Selectors can be of two types - one for entering info for a new course
//and other for changeing the info for an existing course plan

public abstract class DatesPanel extends Panel {

	//Pointer to the main applet
	AppletDates m_applet					= null;
	//Date format 
	protected String m_DataFarmat	= "(D/M/Y)";
	
	//Indicates where the starting date day pop up should be added
	protected int m_StartDayX	      = 3;
	//Indicates where the starting date month pop up should be added
	protected int m_StartMonthX  = 4;
	
	protected GridBagLayout m_gridBagLayout = new GridBagLayout();
	/**
	 * m_gbc is one shared constraints object reused for every add; the layout copies it on
	 * setConstraints, so later edits do not move components already added.
	 */
	protected GridBagConstraints m_gbc      = new GridBagConstraints();
	
	protected Label m_allHours				 	= new Label();
	protected Label m_HPW						 	= new Label();
	protected Label m_HPD						 	= new Label();
	
	public String mText1                = "Whole course time according to the author:";
	public String mText2                = "hours";
	public String mText3                = "Start date:";
	public String mText4                = "Examination date:";
	public String mText5                = "Average hours a week you plan to study:";
	public String mText6                = "Average hours per day:"; 
	public String mText7								= "";		
	
//This function add all labels to the panel
	public void initDatesChoosers(AppletDates applet) {
		
		m_applet = applet;
		
		//If the region is US, the day and month pop ups swap places
		//and the month/day/year date format is used
		try {
			// Must run before any date label or pop up is placed, since subclasses read
			// m_StartDayX, m_StartMonthX and m_DataFarmat after this method returns. A missing
			// parameter makes getParameter return null, and the catch leaves the D/M/Y defaults.
			if(m_applet.getParameter("region").equalsIgnoreCase("US")) {
				m_StartDayX   = 5;
				m_StartMonthX = 3;
				
				m_DataFarmat = "(M/D/Y)";
			}
		}
		catch (Exception e) {  //No region parameter provided
		}

		setLayout(m_gridBagLayout);
	
		// Grid layout: column 1 holds captions, columns 3 to 6 the date pop ups, column 7 the
		// format hint; rows 1 to 5 are total hours, start date, examination date, hours a week and
		// hours a day.
		m_gbc.gridx       							= 1;
		m_gbc.gridy       							= 1;
		m_gbc.gridheight  							= 1;
		m_gbc.gridwidth   							= 5;
		m_gbc.fill        							= GridBagConstraints.BOTH;
		m_gbc.anchor      							= GridBagConstraints.EAST;
		m_gbc.ipadx       							= 1;
		m_gbc.ipady       							= 1;
		add (new Label(mText1), m_gbc);    				//whole course time
    									
		m_gbc.gridx       							= 6;
		m_gbc.gridy       							= 1;
		m_gbc.gridwidth   							= 1;
		m_allHours.setText("0.0");
		add (m_allHours, m_gbc);								//in hours
			
		m_gbc.gridx       							= 7;
		m_gbc.gridy       							= 1;
		m_gbc.gridwidth   							= 1;
		add (new Label(mText2), m_gbc);    //hours
			
		m_gbc.gridx       							= 1;
		m_gbc.gridy       							= 2;
		m_gbc.gridwidth   							= 2;
		add (new Label(mText3), m_gbc);    //start date
			

		
		// Columns 3 to 6 of rows 2 and 3 are left empty here for the subclass pop ups.
		m_gbc.gridx       							= 7;
		m_gbc.gridy       							= 2;
		m_gbc.gridwidth   							= 1;
		add (new Label(m_DataFarmat), m_gbc);
		
		
		m_gbc.gridx       							= 1;
		m_gbc.gridy       							= 3;
		m_gbc.gridwidth   							= 2;
		add (new Label(mText4), m_gbc); //important date ( examination )

		m_gbc.gridx       							= 7;
		m_gbc.gridy       							= 3;
		m_gbc.gridwidth   							= 1;
		add (new Label(m_DataFarmat), m_gbc);

			
		m_gbc.gridx       							= 1;
		m_gbc.gridy       							= 4;
		m_gbc.gridwidth   							= 5;
  		add (new Label(mText5), m_gbc);    //average numbers of hours a week 
      		
		m_gbc.gridx       							= 6;
		m_gbc.gridy       							= 4;
		m_gbc.gridwidth   							= 1;
		// Value labels show "0.0" until setControlsValue receives data.
		m_HPW.setText("0.0");																					
		add (m_HPW, m_gbc);										//you planned to study
      															 
		m_gbc.gridx       							= 1;
		m_gbc.gridy       							= 5;
		m_gbc.gridwidth   							= 3;
				
        add (new Label(mText6), m_gbc);    //average hours a day
     
		m_gbc.gridx       							= 4;
		m_gbc.gridy       							= 5;
		m_gbc.gridwidth   							= 1;
		m_HPD.setText("0.0");	
		add (m_HPD, m_gbc);
		
	}

//This function initialize all labels according 
//to the info for the selected course plan
	public void setControlsValue(DataInputStream in) {
	
	  double hours;
		
		try {
			//The server sends the values as binary data
						
			hours = in.readDouble();
			// Reads three doubles in fixed order: total hours, hours per week, hours per day.
			// Subclasses keep reading from the same stream, so this order must match the server.
			m_allHours.setText(zUtil.formatDouble(hours,2));
			
			hours = in.readDouble();
			m_HPW.setText(zUtil.formatDouble(hours,2));
			
			hours = in.readDouble();
			m_HPD.setText(zUtil.formatDouble(hours,2));
		}
		catch (IOException e) {
			System.out.println("ERROR!!! Can't load course information");
			
			e.printStackTrace();
		}
	}
  	//shorthand method to add component
	public void add (Component comp, GridBagConstraints gbc) {
		// Constraints are copied at this point, which is why callers may reuse the same
		// GridBagConstraints object.
		m_gridBagLayout.setConstraints (comp, gbc);
		add (comp);
	}  
		
	/**
	 * Called after the controls are refilled, so the panel is laid out and repainted again.
	 */
	public void update() {
		invalidate();
		
    // for pop ups		
		if(zUtil.sysIsMacOS()) {
	  	//Mac OS workaround: briefly change each component's background
	  	//and restore it, so that its color is refreshed
    	    			
  		Color col   = new Color(255, 255, 200);
    
	  	//all components in this container
	  	Component[] comps = getComponents();

  		//for each component
    	for (int i = 0; i < comps.length; ++i) {
      	
      	//save current color for component
      	Color old = comps[i].getBackground();
      	
      	//set yellow for component
      	comps[i].setBackground(col);
      	
      	//set old color for component
      	comps[i].setBackground(old);	
      }
    }
	}
}
