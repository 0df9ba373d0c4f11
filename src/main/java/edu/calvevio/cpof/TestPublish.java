package edu.calvevio.cpof;

import java.io.File;

public class TestPublish {

  public TestPublish() {
  }
  /**
   * Publishes the file args[0] to the PASS server on host args[1] (default 127.0.0.1); any failure
   * is only printed.
   */
  public static void main(String[] args) {
	    try {
	    File f = new File(args[0]);
		SuperCopyPastePublisher client = new SuperCopyPastePublisher(args.length > 1 ? args[1] : null, null);
		    
		 client.publish(f);
	    }catch(Exception e) {
	    	e.printStackTrace();
	    }
  }
}
