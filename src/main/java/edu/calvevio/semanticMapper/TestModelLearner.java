/*
 * Trains a SimpleTypesModelLearner on several kinds of sources. These are an inline list of zip
 * codes, tab-separated files with and without an explicit label list, and two Access tables read
 * through the JDBC-ODBC bridge with label lists. A second learner is trained on a list of
 * identifiers under "PR-EntityType", and only that second learner writes its model to a file.
 */
package edu.calvevio.semanticMapper;

import edu.calvevio.semanticMapper.labeler.InvalidDataTypeException;
import edu.calvevio.semanticMapper.learner.IModelLearner;
import edu.calvevio.semanticMapper.learner.SimpleTypesModelLearner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;

public class TestModelLearner {
	
	public static void main(String[] args) throws IOException, 
		InvalidDataTypeException, ClassNotFoundException, 
		InstantiationException, SQLException, IllegalAccessException {
		IModelLearner modelLearner = new SimpleTypesModelLearner();
		IModelLearner modelLearnerDiesel = new SimpleTypesModelLearner();
		String zipcode[] = {"90292", "90007", "90245", "90001"};
		// Values passed directly are all added under the one label given.
		modelLearner.addDataToTrainingSet(Arrays.asList(zipcode), "zipcode");
					
		File file1 = new File("data\\Domains/Airlines/Data/Training/fcsearchallflight.txt");
		modelLearner.addFileToTrainingSet(file1, "\t");
		
		File file2 = new File("data/Domains/Airlines/Data/Training/yahoocheckflight.txt");
		modelLearner.addFileToTrainingSet(file2, "\t");
		
		File file3 = new File("data/Domains/Directory/Data/Training/whitepages-noLabel.txt");
		String[] whitepagesLabels = {"fullname", "streetaddress", "city", "state", "homephone", "zipcode", "zipcodeplus4"};
		// This overload takes its labels from the list instead of the file.
		modelLearner.addFileToTrainingSet(file3, "\t", Arrays.asList(whitepagesLabels));
		
		String tablename = "results-yahoopeople2patt2";
		String dbName = "data/Domains/Directory/superpages.mdb";
		String[] superpagesLabels = {"fullname", "streetaddress", "cityStateZip", "homephone"};
		// The two empty strings are passed as the user name and password for the connection.
		modelLearner.addTableToTrainingSet("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ="+dbName+";DriverID=22;READONLY=true}", "", "", tablename, Arrays.asList(superpagesLabels));
		
		String table2Name = "061031_AliBaba_data-1";
		String db2Name = "data/Domains/061031_AliBaba_data-1.mdb";
		String[] alibabaLabels = {"ID", "Alias", "PersonName", "Place", "Date", "Passport", "Height", "Weight", 
				"DrivingLicence", "Comms", "Charge", "Bank", "OrganizationLink", "Organization", "Skill", "Address", "Date", "Place", "LinkType", "Eventlink", 
				"Event", "ActivityEvent", "Alias", "PersonName", "Place", "Date", "Passport", "Height", "Weight", 
				"DrivingLicence", "Comms", "Charge", "Bank", "OrganizationLink", "Organization", "Skill", "Address"};
		modelLearner.addTableToTrainingSet("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ="+db2Name+";DriverID=22;READONLY=true}", "", "", table2Name, Arrays.asList(alibabaLabels));
		
		//Learn Diesel
		String id[] = {"080e00000113d04ed7e6c0a8016480e5", "080e00000113d04ed7e6c0a8016481b1", "080e00000113d04ed7e6c0a8016481cd", "080e00000113d04ed7e6c0a8016481e9"};
		// Only the second learner receives these identifiers, so its model is built from this
		// single type.
		modelLearnerDiesel.addDataToTrainingSet(Arrays.asList(id), "PR-EntityType");
		
		FileOutputStream out = new FileOutputStream(new File("C:/model_diesel.txt"));
		// The model is written to the stream, which is not closed in this method.
		modelLearnerDiesel.generateModel(out);
	}

}
