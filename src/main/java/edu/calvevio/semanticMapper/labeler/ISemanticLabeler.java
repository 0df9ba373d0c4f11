package edu.calvevio.semanticMapper.labeler;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

/**
 * Produces candidate semantic labels for data columns, with each column's candidates returned as
 * scored ILabelScore arrays.
 */
public interface ISemanticLabeler {

	public void initialize(InputStream modelInput, int numTopPredictions) throws IOException, InvalidDataTypeException;
	
	/**
	 * tokenizes and adds training instances to model for labeler
	 * @return number of columns encountered: for error checking
	 */
	public int labelExamples(List<? extends List<String>> examples);	
	public ILabelScore[] labelColumn(List<String> column);
	
	public int labelTable(String driverClassName, String connectionURL,
			String username, String password, String tableName) throws InstantiationException,
			SQLException, IllegalAccessException, ClassNotFoundException;
	
	
	//returns labels with scores
	public ILabelScore[] getColumnLabels(int columnNum);
}
