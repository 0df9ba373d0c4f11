/*
 * Trains a SimpleTypesModelLearner on four labelled sample columns and writes the learned model to
 * a file. Each addDataToTrainingSet call pairs a list of example values with one label name.
 * generateModel comes last, after every column has been added.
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

public class TestModelLearnerDiesel {

	public static void main(String[] args) throws IOException, InvalidDataTypeException, ClassNotFoundException, InstantiationException, SQLException, IllegalAccessException {
		// Held through the IModelLearner interface, so only the interface's methods are used
		// below.
		IModelLearner modelLearnerDiesel = new SimpleTypesModelLearner();

		String[] id = { 
		"080e00000113d04ed7e6c0a8016480e5",
		"080e00000113d04ed7e6c0a8016481b1",
		"080e00000113d04ed7e6c0a8016481cd",
		"080e00000113d04ed7e6c0a8016481e9",
		"080e00000113d04ed7e6c0a8016480e5",
		"080e00000113d04ed7e6c0a8016481b1",
		"080e00000113d04ed7e6c0a8016481cd",
		"080e00000113d04ed7e6c0a8016481e9",
		"080e00000113d04ed7e6c0a8016480e5",
		"080e00000113d04ed7e6c0a8016481b1",
		"080e00000113d04ed7e6c0a8016481cd",
		"080e00000113d04ed7e6c0a8016481e9" };

		// Adding some examples
		String[] lon = { "44.4228", "44.4404", "44.4313", "44.4227", "44.4352", "44.4227",
		"44.4362", "44.4373", "44.4394", "44.4257" };
		// Arrays.asList gives a fixed-size List view of the array. The second argument is the
		// label these values exemplify.
		modelLearnerDiesel.addDataToTrainingSet(Arrays.asList(lon),"PR-Longitude");

		String[] date = { "2008-05-30T15:42:52Z",
						"2008-05-30T15:42:52Z",
						"2008-05-30T15:42:52Z",
						"2008-05-30T15:42:52Z",
						"2008-05-30T15:42:52Z",
						"2008-05-30T15:42:52Z",
						"2008-05-30T15:42:52Z",
						"2008-05-30T15:42:52Z",
						"2008-05-30T15:42:52Z",
						"2008-05-30T15:42:52Z",
						"2008-05-30T15:42:52Z",
						"2008-05-30T15:42:52Z"
		};
		// Every value is the same timestamp, so this label is learned from one repeated pattern.
		modelLearnerDiesel.addDataToTrainingSet(Arrays.asList(date),"PR-DateAndTime");

		String[] symbol = { "OHV*Y-----*****",
							"OHV*XXE---*****",
							"OHL*XXW---*****",
							"SHU*------*****",
							"OHV*Y-----*****",
							"OHV*XXE---*****",
							"OHL*XXW---*****",
							"SHU*------*****",
							"OHV*Y-----*****",
							"OHV*XXE---*****",
							"OHL*XXW---*****",
							"SHU*------*****"
		};
		// The twelve values are three repeats of the same four codes, passed as given.
		modelLearnerDiesel.addDataToTrainingSet(Arrays.asList(symbol),"PR-SymbolCode");

		// Values keep their mixed case and trailing spaces, such as "ARREST" and "DEMONSTRATION ",
		// because they are passed to the learner unchanged.
		String[] type = { "boobytrap",
							"explosion",
							"weapons cache",
							"unknown",
							"ARMS DEALING",
							"ARREST",
							"ARSON",
							"CIVILIAN LAW ENFORCEMENT ",
							"DEMONSTRATION ",
							"DRUG OPERATION",
							"DRUG VEHICLE ",
							"INTIMIDATION "
		};
		modelLearnerDiesel.addDataToTrainingSet(Arrays.asList(type),"PR-EventType");

		//Write the model to the disk
		 FileOutputStream out = new FileOutputStream(new File("C:/model_diesel.txt"));

		 // Must run after all addDataToTrainingSet calls. It writes the model to the stream opened
		 // just above.
		 modelLearnerDiesel.generateModel(out);
		 
		}
}
