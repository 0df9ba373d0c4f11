package edu.calvevio.calo.mapping.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Transfer handler that exports plain strings and imports dropped or pasted text together with its
 * HTML form.
 */
public abstract class StringTransferHandler extends TransferHandler {

    /**
     * Perform the actual data import.
     */
    
    protected abstract void importString(JComponent c, String str, String htmlData);    
    
    /**
     * Bundle up the data for export.
     */
    protected abstract String exportString(JComponent c);
    
    
    /**
     * Clean up the transfer handler at the end.
     */
    
    protected abstract void cleanup(JComponent c, boolean remove);
    
    /**
     * Create a Transferable to use as the source for a data transfer.
     *
     * @param c  The component holding the data to be transfered.  This
     *  argument is provided to enable sharing of TransferHandlers by
     *  multiple components.
     * @return  The representation of the data to be transfered.  
     *
     */
    protected Transferable createTransferable(JComponent c) {

        return new StringSelection(exportString(c));
    }

    /**
     * @param c  The component holding the data to be transfered. 
     * This argument is provided to enable sharing of TransferHandlers 
     * by multiple components.
     * @return  An int representing the action capabilities of the 
     * component.
     * The COPY_OR_MOVE action is returned.
     */
    public int getSourceActions(JComponent c) 
    {

        return COPY_OR_MOVE;
    }

    
    public boolean importData(JComponent c, Transferable t) {
        
    	// Import needs an HTML flavor. A transfer offering only plain text is refused even though
    	// canImport accepts it.
    	DataFlavor htmlFlavor = getHTMLFlavor(t.getTransferDataFlavors(),t);
        String htmlCode =null;
    	if(htmlFlavor == null) return false;
    	    	
    	try 
        {
    		 htmlCode  =(String)t.getTransferData(htmlFlavor); 
    		
            // An exception from either read is printed and the import reported as failed.
            if (canImport(c, t.getTransferDataFlavors())) {
                String str = (String) t.getTransferData(DataFlavor.stringFlavor);
                
                importString(c, str,htmlCode);
                return true;
            }
        } catch (Exception e) { e.printStackTrace();}

        return false;
    }

   
    /**
     * Scans every flavor instead of stopping at the first match, so a later qualifying flavor
     * takes precedence over an earlier one.
     */
    public  DataFlavor getHTMLFlavor(DataFlavor[] flavors,Transferable t){
    	DataFlavor re = null;
    	 
    	int i=0;
    	for(; i< flavors.length;i++){
    		try{
    			DataFlavor correct = flavors[i]; 		
    			if(correct.getRepresentationClass().getName().equals("java.lang.String") &&correct.getHumanPresentableName().equals("text/html")){
    				
    				re= correct;
    			}
    			else if(correct.getRepresentationClass().getName().equals("java.netURL")){
    				re = null;
    			}
    		}catch(Exception e){
    			System.out.println("exception");
    		}
    	}
    	
    	return re;
    }
    
    
    /**
     * Passes to cleanup whether the finished export was a move.
     */
    protected void exportDone(JComponent c, Transferable data, int action) 
    {
        cleanup(c, action == MOVE);
    }

    
    public boolean canImport(JComponent c, DataFlavor[] flavors) 
    {
        boolean re = false;
    	// Any string or image flavor in the list is enough to accept the transfer.
    	for(int i=0; i < flavors.length; i++) {
            if (DataFlavor.stringFlavor.equals(flavors[i])) {
                re = true;
            }
            else if(DataFlavor.imageFlavor.equals(flavors[i])){
             	System.out.println("mmm");
             	re = true;
            }
        }
    	
    	return re;
    }

}
