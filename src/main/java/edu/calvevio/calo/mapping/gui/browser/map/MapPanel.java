/*
 * Swing panel with one button labelled Map; clicking it asks a KarmaMap, built from the browser
 * and data table given at construction, to run getMap for that browser.
 */
package edu.calvevio.calo.mapping.gui.browser.map;

import com.lorsalix.util.WidgetFactory;

import edu.calvevio.calo.mapping.gui.CaloTable;
import edu.calvevio.calo.mapping.gui.browser.FetchBrowser;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class MapPanel extends JPanel implements ActionListener{

	WidgetFactory wf = new WidgetFactory();
	
	CaloTable dataTable;
	FetchBrowser browser;
	KarmaMap map;
	public MapPanel(CaloTable dataTable, FetchBrowser browser){
		super();
		this.dataTable=dataTable;
		this.browser=browser;
		this.map=new KarmaMap(browser,dataTable);
		
		initPanel();
	}
	
	public void initPanel(){
		
		setLayout(new FlowLayout(FlowLayout.LEFT));
		JButton saveB = wf.createButton("Map");
		saveB.addActionListener(this);
		add(saveB);

	}
	
	/**
	 * Passes the new table on so the panel and the map keep using the same one.
	 */
	public void setDataTable(CaloTable dataTable){
		this.dataTable = dataTable;
		map.setDataTable(dataTable);
	}
	
	public void reset(){}
	
	public void actionPerformed(ActionEvent e){
		System.out.println("Map...........");
		map.getMap(browser);
	}

}
