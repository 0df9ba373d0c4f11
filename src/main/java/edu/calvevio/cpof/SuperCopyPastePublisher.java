package edu.calvevio.cpof;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Calendar;
import java.util.TimeZone;

import mil.army.pmif.asasii.CLASSLEVELDocument;
import mil.army.pmif.asasii.EVENTDocument;
import mil.army.pmif.asasii.SECURITYDocument;
import mil.army.pmif.asasii.SIGACTDocument;
import mil.army.us.peoc3T.abcs.LocationType;

import noNamespace.DataDocument;
import noNamespace.RowDocument;

import org.apache.axis.AxisProperties;
import org.apache.axis.client.Stub;
import org.apache.axis.message.MessageElement;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.transport.http.HTTPConstants;
import org.apache.xmlbeans.XmlException;
import org.mitre.pass.PASSConstants;
import org.mitre.pass.wsdl2java.Item;
import org.mitre.pass.wsdl2java.Item_TTL;
import org.mitre.pass.wsdl2java.Item_data;
import org.mitre.pass.wsdl2java.Item_data_item_data_classification;
import org.mitre.pass.wsdl2java.PASSPortType;
import org.mitre.pass.wsdl2java.PASServiceLocator;
import org.mitre.pass.wsdl2java.Status;
import org.mitre.pass.wsdl2java._publish;
import org.mortbay.http.HttpServer;

/**
 * Publishes row data to CPOF as SIGACT items via the PASS web service.
 * Data can be supplied as an XML string or as an XML file on disk.
 */
public class SuperCopyPastePublisher	implements PASSConstants
{
//  var to handle to server
   public static HttpServer m_server = null;


//  Establish defaults for PASS web services server. 
//  The host and topic may be overridden via the constructor.

  public static String m_serviceContext = "PASS";
  public static String m_servicePort = "8888";
  public static String m_serviceHost = "127.0.0.1";
  public static String m_serviceProtocol = "http";
  /**
   * Built once from the defaults at class load, so later host changes never reach it; the
   * constructor builds its own URL.
   */
  public static String m_serviceEndpoint = m_serviceProtocol + "://" + m_serviceHost + ":" + m_servicePort + "/" + m_serviceContext;

//  Optional behavior
  public static String m_itemTTL             = "3600";
  public static String m_durationSecs        = "3600";
  public static String m_description         = "Topic description here";

//  Mandatory data
  public static String m_itemID              = "testItem";
  public static String m_id                  = "mcsuser";
  public static String m_password            = "PASSWORD_PLACEHOLDER";
  public static String m_compression         = "false";
  public static String m_publishMode          = "open";
  public static String m_retractable          = "true";
//  Default topic
    public static String m_SigAct_topic = "SIG-ACT:CPOF:US/ARMY";

//  PASS service handle
  public static  PASSPortType m_passService;
  static Calendar m_up = Calendar.getInstance();
//  Service locator generated from the WSDL.
  private static PASServiceLocator passServLoc = null;
  
  public static String m_affiliation = "H";
  public static String m_originator = "SCP Client";
  
  /**
   * Connects to the PASS service on the given host.
   * A non-empty host or topic overrides the default.
   */
  
  public SuperCopyPastePublisher(String host, String topic) throws Exception {
	  // Set before the locator is created, because Axis reads this property when it builds its
	  // engine configuration.
	  AxisProperties.setProperty("axis.EngineConfigFactory", "edu.calvevio.cpof.PASSEngineConfigurationFactory");
	  // Host and topic are static, so an override here persists for every later instance.
	  if (host != null && !host.equals("")){
	  		m_serviceHost = host;
	  }
	  if (topic != null && !topic.equals(""))
		  m_SigAct_topic = topic;

	  	passServLoc = new PASServiceLocator();
	  	m_passService = passServLoc.getPASService(new URL(m_serviceProtocol + "://" + m_serviceHost + ":" + m_servicePort + "/" + m_serviceContext));
	  	// Credentials are stored on the stub and go with each later call on m_passService.
	  	setUsernamePassword();
	 
  }
  
  private static void setUsernamePassword() {
  // Login to the web service
  if ( m_passService != null )
  { 	
	Stub stub = (Stub) m_passService;
    //Set credentials on the service stub
    stub._setProperty( Stub.USERNAME_PROPERTY, m_id );
    stub._setProperty( Stub.PASSWORD_PROPERTY, m_password );
  }
  }
 
  private static final void printStatus( Status status )
  {
    System.out.println( "status method          -> " + status.getCommand() );
    System.out.println( "status topic           -> " + status.getTopic() );
    System.out.println( "status item id         -> " + status.getItem_id() );
    System.out.println( "status subscription id -> " + status.getSubscription_id() );
    System.out.println( "status phrase          -> " + status.getStatus_phrase() );
    System.out.println( "status code            -> " + status.getStatus_code() );
  }
  

  
  /**
   * Supply the XML payload to publish to CPOF.
   */
  public void publish(String xml) throws Exception
  {
	  // A parse failure is only logged; dataDoc then stays null, and getItems throws a
	  // NullPointerException.
	  DataDocument dataDoc = null;
	  try {
		dataDoc  = DataDocument.Factory.parse(xml);
	} catch (XmlException e) {
		e.printStackTrace();
	}
    _publish publishReq = new _publish();
    publishReq.setItem(getItems(dataDoc) );
    publishReq.setTopic( m_SigAct_topic );
    publishReq.setPublisher_id( m_id );
    // The compression flag is set on the shared service stub, so it stays for every later request.
    ((Stub) m_passService)._setProperty(HTTPConstants.MC_GZIP_REQUEST, Boolean.valueOf(m_compression));
     
    printStatus( m_passService.publish( publishReq ));  
  } //publish

  /**
   * Supply the XML document to publish to CPOF. Each
   * row is bundled into an Item array.
   */
public void publish(File file) throws Exception
{
	DataDocument dataDoc = null;
	try {
		dataDoc  = DataDocument.Factory.parse(file);
	} catch (XmlException e) {
		e.printStackTrace();
	}
	
    _publish publishReq = new _publish();
    publishReq.setItem(getItems(dataDoc) );
    publishReq.setTopic( m_SigAct_topic );
    publishReq.setPublisher_id( m_id );
    ((Stub) m_passService)._setProperty(HTTPConstants.MC_GZIP_REQUEST, Boolean.valueOf(m_compression));
     
    printStatus( m_passService.publish( publishReq ));  
}
  
  /**
   * Maps each data row to a PASS item holding a SIGACT message.
   */

  private Item[] getItems(DataDocument dataDoc) {
	  // A Data element with no rows gives an empty array, and the publish request is still sent.
	  RowDocument.Row[] row = dataDoc.getData().getRowArray();
	  Item[] mappedItems = new Item[row.length];
	  MessageElement[] userXML = null;
	  for( int i = 0; i < row.length; i++ ) {
		  // IDs follow row position from 1, e.g. the third row is SCPData3. The static m_itemID
		  // must be set before getSigAct, which reads it as the entity ID.
		  m_itemID = "SCPData" + (i + 1);
		  String sigact = getSigAct(row[i]);
		  userXML = new MessageElement[] 
		             { new SOAPBodyElement(new ByteArrayInputStream(sigact.getBytes())) };
		  mappedItems[i] = new Item();
		  //Time Created
		  mappedItems[i].setItem_dtg(Calendar.getInstance(TimeZone.getTimeZone("GMT")));
		  //Time To Live
		  mappedItems[i].setItem_TTL_secs(new Item_TTL( m_itemTTL ));
		  Item_data itemData = new Item_data();
		  itemData.setItem_data_classification(Item_data_item_data_classification.UNCLASSIFIED);
		  itemData.set_any(userXML);
		  mappedItems[i].setItem_data(itemData);
		  //Item ID
		  mappedItems[i].setItem_id( m_itemID );
	  }
	return mappedItems;
  		}
  
  private String getSigAct(RowDocument.Row data) {
	    // One GMT timestamp serves as both the creation time and the last-modified time.
	    Calendar dateTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		SIGACTDocument doc = SIGACTDocument.Factory.newInstance();
		SIGACTDocument.SIGACT sigAct = doc.addNewSIGACT();
		SIGACTDocument.SIGACT.MSGID id = sigAct.addNewMSGID();
		id.setORIGINATOR(m_originator);
		id.setDATETIMECREATED(dateTime);
		EVENTDocument.EVENT event = sigAct.addNewEVENT();
		SECURITYDocument.SECURITY sec = event.addNewSECURITY();
		SECURITYDocument.SECURITY.CLASSIFICATION classification = sec.addNewCLASSIFICATION();
		classification.setCLASSLEVEL(CLASSLEVELDocument.CLASSLEVEL.U);
		event.setENTITYID(m_itemID);
		// The event type doubles as the event name
		event.setEVENTNAME(data.getEventType());
		// A missing or empty description falls back to a fixed text.
		if (data.getDescription() != null && !data.getDescription().equals(""))
		      event.setEVENTDESCRIPTION(data.getDescription());
			else
			event.setEVENTDESCRIPTION("no description available");
		event.setEVENTTYPE(data.getEventType());
		event.setAFFILIATION(m_affiliation);
		LocationType loc = event.addNewLOCATION();
		 // BigDecimal needs a decimal string here: a null value throws NullPointerException, and
		 // malformed text throws NumberFormatException.
		 loc.setLatitude(new BigDecimal(data.getLatitude()));
		 loc.setLongitude(new BigDecimal(data.getLongitude()));
		 event.setSYMBOLCODE(data.getSymbolCode());
		 event.setDATETIMELASTMODIFIED(dateTime);
					return doc.xmlText();
		
	}

 
}
