/*
 * Connects this program to an OAA facilitator as a client named by myID, over the connection named
 * "parent". OAAInit() builds its own LibOaa from a TCP protocol and a LibCom. The other OAAInit
 * uses the LibOaa given to the constructor or made by getLibOaa. Both then run the same sequence:
 * return at once if already connected, otherwise connect, register and call oaaReady, printing
 * each step. isConnectedToOAA reports the link state, and main uses the class to send two requests
 * through oaaSolve and then disconnect.
 */
package edu.calvevio.calo.util;

import com.lorsalix.oaa2.com.LibCom;
import com.lorsalix.oaa2.com.LibComTcpProtocol;
import com.lorsalix.oaa2.icl.IclList;
import com.lorsalix.oaa2.icl.IclTerm;
import com.lorsalix.oaa2.icl.IclUtils;
import com.lorsalix.oaa2.lib.LibOaa;

public class OAAConnection {
    /**
     * Static, so every instance registers under the same agent name unless it is reassigned before
     * an OAAInit call.
     */
    public static String myID = "SemanticMappingEditor";
    /**
     * Stays null after the no-argument constructor until OAAInit() assigns it; isConnectedToOAA is
     * the only reader that treats null as a case of its own.
     */
    public LibOaa myOaa;

    public OAAConnection() {
    }

    public OAAConnection( LibOaa myOaa ) {
	this.myOaa = myOaa;
    }
    
    /**
     * myOaa must already be set. Connect, register and oaaReady run in that order; false comes
     * back as soon as the connect or the register step fails, and later steps are skipped. True
     * comes back if the link was already up or if every step succeeds.
     */
    public boolean OAAInit( boolean oaaIsSet ) {
	if( myOaa.getComLib().comConnected("parent") ) {
	    System.out.println("Already connected");
	    return true;
	}

	System.out.println("  Not connected yet");

	// Connect and register both use the name "parent", which is also the name that
	// isConnectedToOAA and the disconnect in main look up.
	if( !myOaa.getComLib().comConnect("parent", IclUtils.fromString(false,"tcp(A,B)"), new IclList()) ) {
	    System.out.println("Couldn't connect to the facilitator");
	    return false;
	}

	System.out.println("  Connected to facilitator");
	System.out.println("  Handshake with facilitator (oaaRegister)");

	if( !myOaa.oaaRegister("parent",
			       myID,
			       new IclList(),
			       new IclList() )) {
	    System.out.println("Could not register");
	    return false;
	}

	System.out.println("  Registered");
	System.out.println("  Calling oaaReady.");
	myOaa.oaaReady(true);
	System.out.println("  Connection succeeded!");
	
	return true;
    }

    /**
     * Builds a fresh, unconnected LibOaa over TCP with no command-line arguments and returns it
     * without storing it in myOaa. Pass it to the constructor before calling OAAInit(boolean).
     */
    public LibOaa getLibOaa(){
	String[] argst = {};

	System.out.println("  Making LibComTcpProtocol ...");
	LibComTcpProtocol tcp = new LibComTcpProtocol();
	System.out.println("    done");

	System.out.println("  Making LibCom ...");
	LibCom com1 = new LibCom(tcp, argst);
	System.out.println("    done");

	System.out.println("  Making LibOaa ...");
	LibOaa libOaa = new LibOaa(com1);

	return libOaa;
    }

    /**
     * Each call replaces myOaa with a newly built instance, so the "parent" check below is made on
     * that new object, not on an earlier one.
     */
    public boolean OAAInit() {
	String[] argst = {};

	System.out.println("  Making LibComTcpProtocol ...");
	LibComTcpProtocol tcp = new LibComTcpProtocol();
	System.out.println("    done");

	System.out.println("  Making LibCom ...");
	LibCom com1 = new LibCom(tcp, argst);
	System.out.println("    done");

	System.out.println("  Making LibOaa ...");
	myOaa = new LibOaa(com1);
	System.out.println("    done");

	if( myOaa.getComLib().comConnected("parent") ) {
	    System.out.println("Already connected");
	    return true;
	}

	System.out.println("  Not connected yet");

	if( !myOaa.getComLib().comConnect("parent", IclUtils.fromString(false,"tcp(A,B)"), new IclList()) ) {
	    System.out.println("Couldn't connect to the facilitator");
	    return false;
	}

	System.out.println("  Connected to facilitator");
	System.out.println("  Handshake with facilitator (oaaRegister)");

	if( !myOaa.oaaRegister("parent",
			       myID,
			       new IclList(),
			       new IclList() )) {
	    System.out.println("Could not register");
	    return false;
	}

	System.out.println("  Registered");
	System.out.println("  Calling oaaReady.");
	myOaa.oaaReady(true);
	System.out.println("  Connection succeeded!");

	return true;
    }

    /**
     * True only when myOaa exists and its "parent" connection is up.
     */
    public boolean isConnectedToOAA(){
	if( myOaa != null &&
	    myOaa.getComLib().comConnected("parent") )

	    return true;
	else
	    return false;
    }

    /**
     * Parses a fixed add_tm_tasks term into an IclTerm. Nothing is sent here; main passes the term
     * to oaaSolve.
     */
    public static IclTerm testRequest(){
      return IclUtils.fromString( false, 
				  "add_tm_tasks(fetch-agent-drivers, " +
				  "              'importfrom: task_manager.action lookupCALODirectory " + 
				  "               importfrom: fetch-agent-drivers.fetchagent_drivers invokeFetchAgent\t" +
				  "       {defprocedure _lookupCALODirectoryProcedure " +
				  "                   cue: [do: (lookupCALODirectory +$q -$resultSet)] " +
				  "                   body: [do: (invokeFetchAgent " +
				  "                               \"http://agent-host.example:8080/agent/runner\" " + 
				  "                               \"calo%2FCALODirectory\" " +
				  "                                (+ \"q=\" $q) \t\t\t" +
				  "       $resultSet)] " + 
				  "                  }', " +
				  "                 '{defaction (lookupCALODirectory +$q -$resultSet) " + 
				  "                       doc: \"look up the full name, organization, email address and phone number of a person in the CALO directory\" " + 
				  "                       argtypes: [\"person:fullname\" \"setof(person:fullname organization:name person:email person:phonenumber)\"] " + 
				  "                       properties: [(parent ObtainDataTask) " + 
				  "                                    [\"outputNames\" \"name\" \"org\" \"email\" \"phone\"]] " + 
				  "                  } export: lookupCALODirectory') "
				  );
    }

    public static void main(String[] args) {
	OAAConnection oaa = new OAAConnection();
	System.out.println("Initializing OAAConnection:");
	System.out.println("Initializing success = " + oaa.OAAInit());
	System.out.print("connected = ");
	System.out.println(oaa.isConnectedToOAA());
	if( oaa.isConnectedToOAA() ){
	    // oaaSolve fills the result list with its answers, so a new empty list is made for each
	    // request.
	    IclTerm request = IclUtils.fromString(false, "spark_symbol_property('purchase.purchase.place_order', Property)");
	    IclList params = new IclList();
	    IclList result = new IclList();
	    System.out.println("Sending symbol property request.");
	    oaa.myOaa.oaaSolve(request, params, result);
	    System.out.println("  => " + result);

	    request = testRequest();
	    params = new IclList();
	    result = new IclList();
	    System.out.println("Sending registration request.");
	    System.out.println(request);
	    System.out.println();
	    oaa.myOaa.oaaSolve(request, params, result);
	    System.out.println("  => " + result);
	    System.out.println();
	    // An empty result list after the call is reported as failure.
	    if( result.size() != 0 )
		System.out.println("+++ Success! +++");
	    else
		System.out.println("--- Failure! ---");

	    // Disconnecting and exiting happen only when the connection is up; if the connection
	    // fails, main simply returns.
	    System.out.print("Disconnecting...");
	    oaa.myOaa.getComLib().comDisconnect("parent", new IclList());
	    System.out.println("  done.");
	    System.exit(0);
	}
    }

}
