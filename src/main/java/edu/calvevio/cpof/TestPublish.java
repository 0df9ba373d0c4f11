package edu.calvevio.cpof;

import java.io.File;

public class TestPublish {

  public TestPublish() {
  }
  /**
   * Publishes one fixed file to one fixed host; any failure is only printed.
   */
  public static void main(String[] args) {
	    try {
	    File f = new File("C:/ScpPassClient/SCPData.xml");
		SuperCopyPastePublisher client = new SuperCopyPastePublisher("203.0.113.10", null);
		    
		 client.publish(f);
	    }catch(Exception e) {
	    	e.printStackTrace();
	    }
  }
}
