package edu.calvevio.semanticMapper.learner;

import edu.calvevio.semanticMapper.common.ComplexType;
import edu.calvevio.semanticMapper.common.DataType;
import edu.calvevio.semanticMapper.common.SimpleType;
import edu.calvevio.semanticMapper.common.Type;
import edu.calvevio.semanticMapper.common.TypeOntology;
import edu.calvevio.semanticMapper.labeler.InvalidDataTypeException;
import edu.calvevio.semanticMapper.labeler.NumericFeatures;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents the model generator functions. The input to the 
 * methods in this class is a set of files or database tables. These are the
 * training values for the model. This class extends functionality of SimpleTypesModelLearner
 * to include complex types
 *
 */

public class ComplexTypesModelLearner extends SimpleTypesModelLearner {
		
	/**
	 * Contains the learned and loaded complex types : Map<complexType_label, complexType_object> 
	 */
	protected HashMap<String, ComplexType> _complexTypes = new HashMap<String, ComplexType>(); 
	
	/**
	 * Complex types can contain other complex Types. ComplexTypes without other complex types
	 * are called concrete. If complex types contain other complex types then they 
	 * are called abstract complex types.
	 */
	protected ArrayList<ComplexType> _abstractComplexTypes = new ArrayList<ComplexType>();
		
	/**
	 * Constructor
	 * @param ontologyFilename : The type ontology file
	 */
	public ComplexTypesModelLearner(String ontologyFilename) {
		super();
				
		// Create a TypeOntology object. It loads and stores the individual types
		// and complex types as well as the relationships among them and then
		// classifies the complex types.
		TypeOntology typeOntology = new TypeOntology(ontologyFilename);
				
		// Copy all concrete complex types loaded from the type ontology into
		// a local hash map.
		for (ComplexType type : typeOntology.getAllComplexTypes()) {
			// Only concrete types are keyed by name, so every lookup by label in this class finds
			// concrete types only. A later type with the same name replaces an earlier one in the
			// map.
			if (type.isConcrete()) {
				_complexTypes.put(type.getName(), type);
			}
			else {
				_abstractComplexTypes.add(type);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see edu.calvevio.semanticMapper.learner.SimpleTypesModelLearner#generateModel(java.io.OutputStream)
	 */
	public void generateModel(OutputStream out) throws IOException {
		// Compute the probabilities of regular expression patterns for 
		// each data type i.e. for each column in the training set.
		computeSimpleTypesPatternScores();
		
		// Compute the probabilities of data types in each Complex Type.
		computeComplexTypeProbabilities();

		// Compute the coocurance probabilities of each column label and complex type.
		computeCoocurranceProbabilities();
		
		// Enhance the co-occurs probabilities of each type by extending it to super types.
		// Enhance the domain of each complex type by inheriting them from related types.
		enhanceCoocurranceProbabilities();
		
		// Compute the cooccurance types and domains of abstract complex types.
		computeAbstractComplexTypeCoocurranceProbabilities();		
		
		// Enhance the co-occurs probabilities of each type by inheriting them from 
		// abstract types.
		enhanceCoocurranceProbabilitiesAndDomainsFromAbstractTypes();
		
		// Store the learned model to the output Stream
		printPatterns(new PrintStream(out));
	}
	
	/**
	 * An abstraction type is a generalization of concrete types. This function computes 
	 * probabilities of such abstract type by aggregating over the values of its concrete
	 * type. 
	 */
	protected void computeAbstractComplexTypeCoocurranceProbabilities(){
		
		// For each abstract complex type, we iterate over all its concrete 
		// complex types and their co-occurs types and domains and then aggregate them.		
		
		for (int i = 0; i < _abstractComplexTypes.size(); i++) {
			// Runs after enhanceCoocurranceProbabilities in generateModel, so it aggregates values
			// that are already enhanced. Each abstract type ends with the maximum, not the sum,
			// per co-occurring type over its concrete types, plus the union of their domains.
			// Concrete types giving "x" 0.4 and 0.7 leave "x" at 0.7.
			ComplexType abstractCT = _abstractComplexTypes.get(i); 
			
			// Iterate over each concrete type
			for (ComplexType concreteCT : abstractCT.getConcreteTypes()) {
				// Process all co-occuring types
				for (String cooccurType : concreteCT.getCooccuringTypes()) {
					float cooccurProb = concreteCT.getCooccuranceProbability(cooccurType);
					
					// If the abstract type already contains this cooccur type then update
					// its probability to the maximum from among the values seen so far.
					if (abstractCT.containsCooccuringType(cooccurType)) {						
						float prob = abstractCT.getCooccuranceProbability(cooccurType);
						if (prob < cooccurProb) {							
							abstractCT.setCooccuranceProbability(cooccurType, cooccurProb);
						}						
					} 
					// Abstract complex type does not have this co-occurs type
					else {
						abstractCT.addCoocurringType(cooccurType, cooccurProb);					
					}					
				}
				
				// Copy all domains of concrete complex type into the abstract complex type.
				for (String domain : concreteCT.getDomains()) {
					abstractCT.addDomain(domain);
				}
			}					

		}			

	}

	/**
	 * This function inherits the domains and co-occurs types from the abstract 
	 * complex types to concrete complex types. 
	 */
	protected void enhanceCoocurranceProbabilitiesAndDomainsFromAbstractTypes(){
		
		/*
		 * For each abstract complex type, we go over its concrete types
		 * and add to them the domains or co-occuring types that are present in 
		 * abstract complex type but not in concrete complex type.
		 */
	
		for (int i = 0; i < _abstractComplexTypes.size(); i++) {
			// A concrete type listed under several abstract types takes from each in list order.
			// Existing entries are kept, so the first abstract type that supplies a co-occurring
			// type fixes its probability. A concrete type with "x" at 0.2 keeps 0.2 even if the
			// abstract type holds 0.7.
			ComplexType abstractCT = _abstractComplexTypes.get(i); 
	
			// Iterate over each concrete type
			for (ComplexType concreteCT : abstractCT.getConcreteTypes()) {
				// Copy domains of abstract type into the concrete complex type.
				for (String domain : abstractCT.getDomains()) {
					concreteCT.addDomain(domain);
				}
				
				// Copy co-occurs types of abstract type into the concrete complex type.
				for (String cooccurType : abstractCT.getCooccuringTypes()) {
					float cooccurProb = abstractCT.getCooccuranceProbability(cooccurType);
					
					// Existing co-occurs types of the concrete type keep their probability;
					// only types the concrete complex type does not have yet are added.
					if (!concreteCT.containsCooccuringType(cooccurType)) {
						concreteCT.addCoocurringType(cooccurType, cooccurProb);					
					}									
				}
			}					
	
		}			
	
	
	}

	/**
	 * Inherits the domains from other concrete complex types that have similar simple
	 * data types. 
	 * @param type
	 */
	protected void enhanceDomain(ComplexType type) {
		// Domains flow both ways between strict subset and superset pairs. A type with simple
		// types {a, b} gains the domains of one with {a, b, c}, and that one gains the first's
		// domains on its own turn. Equal counts exclude an exact match. Domains added earlier in
		// the loop of enhanceCoocurranceProbabilities are passed on further, so the result can
		// depend on HashMap order.
		for (ComplexType ct : _complexTypes.values()) {
			// Get the simple types contained by each of the complex types. If one
			// complex type contains all the other complex types then adding all
			// their domains.
			if(!ct.equals(type))
				if (ct.containsAllSimpleTypes(type.getSimpleTypesAsStringArray()) 		//contains
		    			|| type.containsAllSimpleTypes(ct.getSimpleTypesAsStringArray()))	//is contained by 
		        	if (ct.getNumberOfSimpleTypes() != type.getNumberOfSimpleTypes()){
		        		for (String domain : ct.getDomains()) {
						type.addDomain(domain);
					}
				}
		}
	}

	/**
	 * Enhances the probability by exploiting the relationships among the simple
	 * types and complex types. 
	 * @param type
	 */
	protected void enhanceCoocurringProbability(DataType type) {

		// At this point the co-occurs types of each type consists of simple types
		// and complex types as they are seen from the training files. A
		// wild card assumption is that if the co-occurs data types of the example
		// exist in complex types then is enough for this data type to co-occur.
		// Iterate over all complex types to see if the complex type contains
		// each simple type of the co-occurring type then add the complex type
		// to the set of co-occuring types.

		// Iterate over all complex types and check for each whether or not
		// it co-occurs with this type.
		// Go over the simple type attributes of each complex type and if all
		// simple type attributes of the complex type coocur with
		// this type then we set the complex type to have the same probability
		// as the maximum of all the probabilities of its simple type
		// attributes. Using the enclosing complex type helps because it
		// is more descriptive of the data type and alone the simple type
		// does not have enough information to capture the concept of that
		// data type.

		ArrayList<String> coocurringTypes = type.getCooccuringTypes();
		
		// One co-occurring simple type is enough, because prob1 is the largest probability over
		// ct's simple types. A two-attribute ct whose attributes give 0.3 and 0.0 gets 0.3.
		for (ComplexType ct : _complexTypes.values()) {
			
			// Skip complex types that contain this simple type themselves.
			if (type.getType() == Type.SIMPLE) {
				if (ct.containsSimpleType(type.getName())) {				
					continue;
				}
			}
			
			// Skip complex types that already co-occur with this type.
			if (coocurringTypes.contains(ct.getName())) {
					continue;
			}
			
			// get the max probability of all the simple types inside the complex
			// type
			float prob1 = 0.0f;
			for (int i = 0; i < ct.getNumberOfSimpleTypes(); i++) {
				SimpleType st = ct.getSimpleType(i);				
				float prob = type.getCooccuranceProbability(st.getName());
				prob1 = Math.max(prob1, prob);
								}
			
			// Check if this complex type has already co-occurring types and
			// inherit them if this complex type is a super type of some of
			// them.
			float prob2 = 0.0f;
			// Only complex types that already co-occur with type feed prob2. The first test passes
			// when ct2 is a strict subset of ct, the second when ct2 holds all of ct's simple
			// types with a different count. Either lends ct the probability type already has for
			// ct2.
			for (ComplexType ct2 : _complexTypes.values()) {
				if (coocurringTypes.contains(ct2.getName())) {
					// if the current complex type contains simple types of a a
					// co occuring complex type of "type" then add the probability.
					// We require that co-occurring type be a subtype of this
					// complex type.
					if (ct.containsAllSimpleTypes(ct2.getSimpleTypesAsStringArray())
						&& ct2.getNumberOfSimpleTypes() < ct.getNumberOfSimpleTypes()) {
						prob2 = Math.max(prob2,	type.getCooccuranceProbability(ct2.getName()));
					}				
					
					// if this complex type ct contains subset of the simple types of
					// the complex type ct2 then add the cooccurance probability.
					// TODO: However, it must also be the case that the type "type" does
					// not co-occcur with any other type that makes ct and ct2 
					// more distinguishable.	
					// We do not require the co-occuring type ct2 to be subtype of this complex type.
					if (coocurringTypes.contains(ct2.getName())) {
						if (ct2.containsAllSimpleTypes(ct.getSimpleTypesAsStringArray())
							&& ct.getNumberOfSimpleTypes() != ct2.getNumberOfSimpleTypes()) {
							prob2 = Math.max(prob2,	type.getCooccuranceProbability(ct2.getName()));
						}					
					}															
				}										
			}
			
			float prob = Math.max(prob1, prob2);
			// A zero result means no shared simple type and no related co-occurring complex type,
			// so nothing is added. Complex types that already co-occurred were skipped above and
			// keep their probabilities.
			if (prob > 0) {
				type.addCoocurringType(ct.getName(), prob);
			}			
		}
	}
	
	/**
	 * Computes the probabilities for each column. It invokes computeProbabilities
	 * on the data types of each column.
	 */
	protected void computeCoocurranceProbabilities() {
		// For each column, compute co-occurring probabilities.
		for (int i = 0; i < getNumberOfColumns(); i++) {
			DataType label = getColumnLabel(i);
			label.computeCoocurranceProbabilities();						
		}

		// For each complex type, compute its co-occuring probabilities
		for(String key : _complexTypes.keySet()) {
			ComplexType ct = _complexTypes.get(key);
			ct.computeCoocurranceProbabilities();
		}
	}
	
	/**
	 * Enhances the probablities of co-occuring types and domains of 
	 * each column using each type ontology.
	 */
	protected void enhanceCoocurranceProbabilities() {			
		// Columns are enhanced before complex types. For each complex type, co-occurrence is
		// enhanced before domains.
		for (int i = 0; i < getNumberOfColumns(); i++) {
			DataType label = getColumnLabel(i);
			enhanceCoocurringProbability(label);
		}
		
		// Go over complexTypes 
		for(String key : _complexTypes.keySet()) {
			ComplexType ct = _complexTypes.get(key);
			enhanceCoocurringProbability(ct);
			enhanceDomain(ct);
		}		
	}
	
	/* (non-Javadoc)
	 * @see edu.calvevio.semanticMapper.learner.SimpleTypesModelLearner#printPatterns(java.io.PrintStream)
	 */
	public void printPatterns(PrintStream out) {
				
		//print Simple Types
		out.println("Section: SimpleTypes\r\n");
		HashSet<String> patternNames = new HashSet<String>();
		
		//for each column (SimpleType)
		for (int i = 0; i < getNumberOfColumns(); i++) {
			DataType label = getColumnLabel(i);
			NumericFeatures numericFeatures = getNumericFeaturesOfColumn(i);						
			List patterns = getPatternsForColumn(i);
			
			// write the label, its domains, numeric features and co-occurance probabilities
			if (patterns != null) {
				// Columns without patterns are left out entirely, name and domains included.
				patternNames.add(label.getName());
				out.println(label.getName());
				out.println(label.getDomainsAsString());
				// The first two numeric features are written as "<a+-b>", so values 3.0 and 0.5
				// give "<3.0+-0.5>".
				out.println("<"+numericFeatures.getNumericFeature(0)+"+-"+numericFeatures.getNumericFeature(1)+">");
				out.println(label.getCooccuranceProbabilityString());
				
				Iterator it = patterns.iterator();
				while (it.hasNext()) {
					// write each pattern
					List p = (List)it.next();
					out.println(p.toString());
				}		
				out.println();
			}		
		}
		
		// println adds the platform line separator after the embedded "\r\n", so the output can
		// mix separators.
		out.println("\r\nEnd Section\r\n\r\n");
		out.println(";-----------------------------------------------------");
		out.println("Section: ComplexTypes\r\n");
		
		// for each complex type
		
		String []keys = _complexTypes.keySet().toArray(new String[0]);
		// Sorting gives the complex types a fixed alphabetical order in the output regardless of
		// HashMap order.
		Arrays.sort(keys);
		
		for(int i=0;i<keys.length;i++){
			ComplexType type = _complexTypes.get(keys[i]);
			// Each complex type is written through its toString, so ComplexType owns this part of
			// the format.
			out.println(type);
		}
		out.println("\r\nEnd Section\r\n\r\n");
	}	
	
	
	/**
	 * Computes the probabilities of each complex type.
	 */
	protected void computeComplexTypeProbabilities() {
		// For each complex data type compute probabilities.
		for (String key : _complexTypes.keySet()) {
			ComplexType ct = _complexTypes.get(key);
			ct.computeProbabilities();
		}
	}

	/**
	 * For each data type in each column, we find co-occuring data types
	 * from all columns.
	 * @param columnPositions
	 */
	protected void computeCooccuringDataTypes(ArrayList<_LabelPosition> columnPositions) {
		// Runs once per header list from insertLabels, not once per data row. Each column with a
		// simple label is a subject and records the types of every such column as co-occurring.
		// Columns with position -1 take no part on either side. A complex instance is recognised
		// by its ID changing between consecutive such columns, so the columns of one instance must
		// be adjacent or it is counted again.
		String prevComplexID = null;
		
		// For each example, and for each simple/complex type get the co-occuring simple and complex types.
		for (_LabelPosition labelPos : columnPositions) {
			if (labelPos._position >= 0) {
				DataType simpleType = _labels.get(labelPos._position);
				// insertLabel sets a complex label only after finding an ID, so complexTypeID is
				// non-null whenever complexTypeLabel is.
				String complexTypeID = (String) labelPos._miscAttributes[0];
				String complexTypeLabel = (String) labelPos._miscAttributes[1];
				DataType complexType = null;

				// Does this example have a complex type attached to it
				if (complexTypeLabel != null) {
					// Only the first column of a complex type instance yields
					// the complex type itself.
					if (!complexTypeID.equals(prevComplexID)) {
						complexType = _complexTypes.get(complexTypeLabel); 						
					}
				}
				
				//there should be at least one type
				if (simpleType != null) {
					DataType type = null;
					// A complex instance raises its co-occurrence count only on its first column.
					// A plain column raises its simple type's count every time.
					if (complexType != null) {
						//this is the first when inside a complex type
						complexType.incrementNumberOfInstancesinCooccurance();
						type = complexType;				
					}
					else if (complexTypeLabel == null) {
						//we might encounter NAs inside a contant content (simple type)
						simpleType.incrementNumberOfInstancesinCooccurance();
						type = simpleType;
					}
					else {//here complexTypeLabel != null and complexType == null
						// we might encounter NAs or empty cells inside a complex type
						// If the current example is at the beginning of a complex
						// type complexTypeLabel then complexType is non-null, but if
						// the exmple is "null" then complexType is null, but it
						// neither means that we have wrong data, nor that we have a non existing complex type
						
						type = _complexTypes.get(complexTypeLabel);
					}
					
					String prevComplexID2 = null;
					// Identify co-occurring data types from each column.					
					for (_LabelPosition labelPos2 : columnPositions) {
						//ignore here empty values
						if (labelPos2._position >= 0) {
							String complexTypeID2 = (String) labelPos2._miscAttributes[0];
							String complexTypeLabel2 = (String) labelPos2._miscAttributes[1];
							DataType cooccuringST = _labels.get(labelPos2._position);
							DataType cooccuringCT = null;
							if (complexTypeLabel2 != null) {
								// Another complex instance contributes its complex type once. It
								// is skipped for the subject's own instance, for the instance just
								// before the subject in the outer loop, and for further columns of
								// the instance just handled here.
								if (!complexTypeID2.equals(prevComplexID) &&
									!complexTypeID2.equals(prevComplexID2) &&
									!complexTypeID2.equals(complexTypeID))
								{
									cooccuringCT = _complexTypes.get(complexTypeLabel2);
									type.addCoocuringType(cooccuringCT.getName());
								}
							}
							else {
								type.addCoocuringType(cooccuringST.getName());
							}
							prevComplexID2 = complexTypeID2;
						}
					}
				}
				// Only columns with position >= 0 update prevComplexID, so a leading column whose
				// simple label is NULL does not take the instance's first-column role.
				prevComplexID = complexTypeID;
			}
		}
	}

	/**
	 * Increments the number of instances of a given complex type.
	 * This is required for computing co-occuring probabilities.
	 * @param complexType
	 */
	protected void incrementComplexTypeInstances(String complexType) throws InvalidDataTypeException {
		// A label with no concrete complex type throws here and ends the row.
		ComplexType type = _complexTypes.get(complexType);
		if (type == null)
			throw new InvalidDataTypeException("Invalid Complex Type - " + complexType);
		type.incrementNumInstances();
		_complexTypes.put(complexType, type);
	}

	/**
	 * Increments the number of complex type instances where
	 * the given simple type occurs.
	 * @param complexType
	 * @param simpleType
	 */
	protected void incrementSimpleTypeInstancesInComplexType(String complexType,
			SimpleType simpleType) throws InvalidDataTypeException {
		ComplexType type = _complexTypes.get(complexType);
		type.incrementSimpleTypeInstances(simpleType);
		_complexTypes.put(complexType, type);
	}

	/* (non-Javadoc)
	 * @see edu.calvevio.semanticMapper.learner.SimpleTypesModelLearner#insertExampleRow(java.util.ArrayList, java.util.ArrayList)
	 */
	protected void insertExampleRow(ArrayList<String> row,
			ArrayList<_LabelPosition> columnPositions) throws InvalidDataTypeException {
		//find for current example all the types
		String prevComplexTypeID = null;
		// Only as many positions as the shorter of header and row are read. A short row skips
		// trailing columns, and extra cells are ignored.
		for (int i = 0; i < columnPositions.size() && i < row.size(); i++) {
			_LabelPosition colPos = columnPositions.get(i);
			//ignore here empty labels
			if (colPos._position != -1) {
				String example = row.get(i);
				insertExample(example, colPos);
	
				// If this example is the first in a complex type then
				// change the number of complex type instances.
				String complexTypeID = (String) colPos._miscAttributes[0];
				String complexTypeLabel = (String) colPos._miscAttributes[1];
				if (complexTypeLabel != null) {
					// This a check for the special case where all the attributes of the
					// complex type are NULL.
					if (!isNullAllColumnsOfComplexType(row, complexTypeID, columnPositions)) {
						// The instance is counted on its first column. prevComplexTypeID also
						// takes null from plain columns, so a plain column between two columns of
						// one instance makes it count twice.
						if (prevComplexTypeID == null
								|| !complexTypeID.equalsIgnoreCase(prevComplexTypeID)) {
							this.incrementComplexTypeInstances(complexTypeLabel);
						}
						// Cells spelled "NULL" in any case still count toward the instance, but
						// not toward this simple type's presence in it.
						if (!example.equalsIgnoreCase("NULL")) {
							//to avoid considering empty cells
							SimpleType simpleTypeLabel = _labels.get(colPos._position);
							this.incrementSimpleTypeInstancesInComplexType(complexTypeLabel, simpleTypeLabel);
						}
					}
				}
				prevComplexTypeID = complexTypeID;
			}
		}
	}

	/**
	 * Insert the parsed labels into the local hashmap that stores labels
	 * according to their parsed order.
	 * @param label List of attributes of complex type or the label of a simple attribute
	 */
	protected _LabelPosition insertLabel(String label, String source) {
		// Parses "id:complex:simple", "id:simple" or "simple". "7:Address:City" gives ID "7",
		// complex label "Address" and simple label "City". "7:City" gives ID "7" and no complex
		// label. "NULL" in any case yields position -1 and no IDs. "7:Address:NULL" yields
		// position -1 but keeps the ID and complex label.
		_LabelPosition labelDesc = new _LabelPosition();
		labelDesc._position = -1;
		labelDesc._miscAttributes = new String[2];	// [0]-> complexTypeID, [1]->complexTypeLabel
		//complexType_id:complexType_label:simpleType_label
		
		String complexTypeID = null;
		String complexTypeLabel = null;
		int simpleTypePos = -1;

		// Do nothing for empty labels.
		if (!label.equalsIgnoreCase("NULL")){
			// Get the complex type id (everything before the first ':'
			if(label.indexOf(":") != -1)
				complexTypeID = label.substring(0, label.indexOf(":"));

			// Trip off the complex type id
			label = label.substring(label.indexOf(":") + 1);

			// Get the complex type label (everything before the second
			// ':')
			int idx = label.indexOf(":");
			if (idx != -1) {
				complexTypeLabel = label.substring(0, idx);
				// The complex label must name a concrete type from the ontology, since the map
				// holds no other kind.
				ComplexType ct = _complexTypes.get(complexTypeLabel);				
				ct.addDomain(source); //add the source in which this complex type was found

				// Trip off the complex type label
				label = label.substring(idx + 1);							
			}
			
			// Check if we have a null simple type. If so, we
			// have already stored the type in the complex type properties
			if (!label.equalsIgnoreCase("NULL")) {
				SimpleType simpleType = new SimpleType(label, false);
				// Lookup uses SimpleType equality, so a label seen in several sources shares one
				// position and gathers all their domains.
				simpleTypePos = this._labels.indexOf(simpleType);

				if (simpleTypePos == -1) {
					// Add the domain for this simple type and
					// add the list of examples for this label
					simpleType.addDomain(source);
					// _labels and _examples grow together, so one position indexes both.
					_labels.add(simpleType);
					this._examples.add(new ArrayList<>());
					simpleTypePos = _labels.size() - 1;
				} else {				
					// Add the file to the domain as we have already seen this
					// type.
					_labels.get(simpleTypePos).addDomain(source);
				}
			}			
		}
		//else we do nothing for NULL cells
		
		labelDesc._position = simpleTypePos;
		labelDesc._miscAttributes[0] = complexTypeID;
		labelDesc._miscAttributes[1] = complexTypeLabel;
		return labelDesc;
	}

	/* (non-Javadoc)
	 * @see edu.calvevio.semanticMapper.learner.SimpleTypesModelLearner#insertLabels(java.util.List, java.lang.String)
	 */
	protected ArrayList<_LabelPosition> insertLabels(List<String> labels, String source) {
		// columnPositions has one entry per label in order, so entry i describes cell i of every
		// row passed to insertExampleRow. All labels are inserted first because
		// computeCooccuringDataTypes reads _labels by position.
		ArrayList<_LabelPosition> columnPositions = new ArrayList<_LabelPosition>();
		// First insert all the labels parsed from the training set
		for (String label : labels) {
			_LabelPosition pos = insertLabel(label, source);
			columnPositions.add(pos);
		}
		// Find the co-occuring data types of the inserted labels.
		computeCooccuringDataTypes(columnPositions);
		return columnPositions;
	}
	
	/**
	 * Check if all the columns of a complex type contain null values.
	 * @param row
	 * @param complexTypeID
	 * @param columnPositions
	 * @return true if every column of the given complex type instance is NULL
	 */
	
	protected boolean isNullAllColumnsOfComplexType(ArrayList<String> row,
			String complexTypeID,
			ArrayList<_LabelPosition> columnPositions) {		
		boolean nullEverywhere = true;
		for (int i = 0; i < row.size() && i < columnPositions.size(); i++) {
			String data = row.get(i);
			String columnComplexTypeID = (String)columnPositions.get(i)._miscAttributes[0];
			// Columns are matched by instance ID only, so a column whose simple label is NULL
			// still counts. An ID with no matching column gives true.
			if (columnComplexTypeID != null && complexTypeID.equalsIgnoreCase(columnComplexTypeID)) {
				if (!data.equalsIgnoreCase("NULL")){
					nullEverywhere = false;
					break;
				}
			}
		}
		return nullEverywhere;
	}

}
