/*
 * Loads an RDF schema file into a Jena model with RDFS inference and answers SPARQL queries over
 * it to build the type hierarchy used for labeling. getAllComplexTypes drives the work. It lists
 * the subclasses of ComplexType and asks getPartsOfComplexType for each concrete one's parts,
 * which in turn calls getOverridingProperty once per property. It expands abstract part types
 * through getConcreteClassesOfTypes, and finally links each abstract complex type to its concrete
 * subclasses. Every query runs against the one inference model built in the constructor.
 */
package edu.calvevio.semanticMapper.common;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class TypeOntology
{

	// For testing
	public static void main(String[] args)
	{
		// The path is relative to the working directory; the constructor turns it into a file: URI
		// before reading.
		TypeOntology ont = new TypeOntology("data/ontology/SemanticLabelerOntology.rdfs");

		// Print all complex types
		for (ComplexType ct : ont.getAllComplexTypes())
		{
			System.out.println(ct + "\n");
		}
	}

	/**
	 * Inference model over the loaded schema, set once by the constructor and read by every query
	 * method.
	 */
	Model _jenaModel = null;

	public TypeOntology(String filename)
	{
		Model schema = ModelFactory.createDefaultModel();
		schema.read("file:" + filename);
		// Wrapping the raw schema in an RDFS model makes subClassOf transitive and reflexive in
		// query results, so queries see indirect subclasses and each class matches as its own
		// subclass; the callers below filter that self-match out.
		_jenaModel = ModelFactory.createRDFSModel(schema);
	}

	/**
	 * Returns the local names of the classes under SemanticLabeler:type whose role is either
	 * absent or contains the text concrete in any case. The regex is unanchored, so any role
	 * containing that word passes. type is pasted into the query text, so it must be a bare local
	 * name. There is no DISTINCT, so a class can appear once per matching solution.
	 */
	public ArrayList<String> getConcreteClassesOfTypes(String type)
	{
		ArrayList<String> subTypes = new ArrayList<String>();

		String queryString = "PREFIX a:       <http://protege.stanford.edu/system#> "
				+ "PREFIX rdfs:    <http://www.w3.org/2000/01/rdf-schema#> "
				+ "prefix SemanticLabeler: <http://www.calvevio.edu/SemanticLabeler#> "
				+ "SELECT ?x WHERE " + "\t{" + "\t?x a rdfs:Class ."
				+ "\t?x rdfs:subClassOf SemanticLabeler:" + type + " . "
				+ "\tOPTIONAL {?x a:role ?role} . "
				+ "\tFILTER ( !bound(?role) || regex(?role, \"concrete\", \"i\") )"
				+ "}";

		Query query = QueryFactory.create(queryString);

		// Execute the query and obtain results
		QueryExecution qe = QueryExecutionFactory.create(query, _jenaModel);
		ResultSet results = qe.execSelect();

		String name;
		while (results.hasNext())
		{
			QuerySolution soln = results.nextSolution();
			RDFNode x = soln.get("?x");
			// A class binding is normally a resource; a literal binding contributes its lexical
			// string instead.
			if (x.isLiteral())
			{
				name = ((Literal) x).getString();
			}
			else
			{
				// getLocalName keeps only the part after the namespace, e.g.
				// SemanticLabeler#Address gives Address.
				name = ((Resource) x).getLocalName();
			}

			subTypes.add(name);
		}

		return subTypes;
	}

	/**
	 * Builds one ComplexType per subclass of SemanticLabeler:ComplexType and returns the values of
	 * a name-keyed map.
	 */
	public Collection<ComplexType> getAllComplexTypes()
	{
		// Parallel lists: types.get(i) pairs with isAbstract.get(i), so both are appended in the
		// same step below.
		ArrayList<String> types = new ArrayList<String>();
		ArrayList<Boolean> isAbstract = new ArrayList<Boolean>();
		String queryString = "PREFIX a:       <http://protege.stanford.edu/system#> "
				+ "PREFIX rdfs:    <http://www.w3.org/2000/01/rdf-schema#> "
				+ "prefix SemanticLabeler:  <http://www.calvevio.edu/SemanticLabeler#> "
				+ "SELECT ?x ?role WHERE "
				+ "\t{"
				+ "\t?x a rdfs:Class ."
				+ "\t?x rdfs:subClassOf SemanticLabeler:ComplexType . "
				+ "\tOPTIONAL {?x a:role ?role} . " + "}";

		Query query = QueryFactory.create(queryString);

		// Execute the query and obtain results
		QueryExecution qe = QueryExecutionFactory.create(query, _jenaModel);
		ResultSet results = qe.execSelect();

		String name;
		while (results.hasNext())
		{
			QuerySolution soln = results.nextSolution();
			RDFNode x = soln.get("?x");
			if (x.isLiteral())
			{
				name = ((Literal) x).getString();
			}
			else
			{
				name = ((Resource) x).getLocalName();
			}

			// Inference makes ComplexType a subclass of itself, so it is skipped and only real
			// subtypes are built.
			if (!name.equalsIgnoreCase("ComplexType"))
			{
				types.add(name);
				RDFNode role = soln.get("?role");
				// A missing role or any value other than abstract, compared ignoring case on the
				// node's string form, marks the type concrete.
				if (role != null && role.toString().equalsIgnoreCase("abstract"))
				{
					isAbstract.add(true);
				}
				else
				{
					isAbstract.add(false);
				}
			}

		}

		HashMap<String, ComplexType> complexTypes = new HashMap<String, ComplexType>();
		ArrayList<ComplexType> abstractComplexTypes = new ArrayList<ComplexType>();

		// For each complex type, add its properties
		for (int i = 0; i < types.size(); i++)
		{
			String type = types.get(i);
			ComplexType ct = new ComplexType(type, isAbstract.get(i));
			// Only concrete types get parts here; abstract ones are linked to their concrete
			// subtypes after all types exist.
			if (!ct.isAbstract())
			{
				for (SimpleType simpleType : this.getPartsOfComplexType(ct))
				{
					ArrayList<SimpleType> concreteST = new ArrayList<SimpleType>();

					// In case, the property type is abstract, add all its
					// sub-classes
					if (simpleType.isAbstract())
					{
						// An abstract part type is paired with its concrete subclasses, e.g. part
						// Location with concrete subclasses City and Zip gives [City, Zip]; a
						// concrete part gets an empty list.
						for (String s : this.getConcreteClassesOfTypes(simpleType.getName()))
						{
							SimpleType cst = new SimpleType(s, false);
							// Excludes the type being expanded if the query returned it, using
							// SimpleType's equality.
							if (!cst.equals(simpleType))
							{
								concreteST.add(cst);
							}
						}
					}

					ct.addSimpleType(simpleType, concreteST);
				}
			}
			else
			{
				abstractComplexTypes.add(ct);
			}

			// Keyed by local name so the second pass can look up subtypes by the names
			// getConcreteClassesOfTypes returns.
			complexTypes.put(ct.getName(), ct);
		}

		// Add all sub-classes of any abstract complex type
		for (int i = 0; i < abstractComplexTypes.size(); i++)
		{
			// This pass runs only after the map is complete, because the concrete subtypes must
			// already be built with their parts.
			ComplexType abstractCT = abstractComplexTypes.get(i);
			for (String s : this.getConcreteClassesOfTypes(abstractCT.getName()))
			{
				ComplexType cct = complexTypes.get(s);
				// Skips the abstract type itself, which the reflexive subclass query can return.
				if (!cct.getName().equals(abstractCT.getName()))
				{
					abstractCT.addConcreteType(cct);
				}
			}
		}

		return complexTypes.values();
	}

	/**
	 * Returns the type of the property which is defined to override a
	 * base property for a complex type.
	 * 
	 * @param domain
	 *            name of the complex type
	 * @param property
	 *            name of the overridden base property
	 * @return the overriding type, or null if the property is not
	 *         overridden
	 */
	public SimpleType getOverridingProperty(String domain, String property)
	{
		SimpleType type = null;
		// domain and property are spliced in as local names under the SemanticLabeler prefix.
		String queryString = "PREFIX a:       <http://protege.stanford.edu/system#> "
				+ "PREFIX rdfs:    <http://www.w3.org/2000/01/rdf-schema#> "
				+ "prefix SemanticLabeler:  <http://www.calvevio.edu/SemanticLabeler#> "
				+ "SELECT ?range ?role WHERE "
				+ "\t{"
				+ "\t?x a a:OverridingProperty . "
				+ "\t?x a:overriddenProperty SemanticLabeler:"
				+ property
				+ " . "
				+ "\t?x a:domain SemanticLabeler:"
				+ domain
				+ " . "
				+ "\t?x rdfs:range ?range . "
				+ "\tOPTIONAL {?range a:role ?role} . " + "}";

		Query query = QueryFactory.create(queryString);

		// Execute the query and obtain results
		QueryExecution qe = QueryExecutionFactory.create(query, _jenaModel);
		ResultSet results = qe.execSelect();

		String name;
		// Only the first solution is used; any further matching overrides are ignored.
		if (results.hasNext())
		{
			QuerySolution soln = results.nextSolution();
			RDFNode sub = soln.get("?range");
			if (sub.isLiteral())
			{
				name = ((Literal) sub).getString();
			}
			else
			{
				name = ((Resource) sub).getLocalName();
			}

			RDFNode role = soln.get("?role");
			boolean isAbstract = false;
			// With no role, the overriding type stays concrete.
			if (role != null)
			{
				String sRole = ((Literal) role).getString();
				if (sRole.equalsIgnoreCase("abstract"))
				{
					isAbstract = true;
				}
			}

			type = new SimpleType(name, isAbstract);
		}

		return type;
	}

	/**
	 * Lists one part per rdf:Property whose domain is the given type or any of its superclasses;
	 * because inferred subClassOf includes the type itself, its own properties are included. If
	 * the type overrides a property, the overriding type replaces the declared range. Each
	 * solution costs one extra query for the override check.
	 */
	public ArrayList<SimpleType> getPartsOfComplexType(ComplexType type)
	{
		ArrayList<SimpleType> simpleTypes = new ArrayList<SimpleType>();

		String queryString = "PREFIX a:       <http://protege.stanford.edu/system#> "
				+ "PREFIX rdfs:    <http://www.w3.org/2000/01/rdf-schema#> "
				+ "prefix rdf:     <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
				+ "prefix SemanticLabeler:  <http://www.calvevio.edu/SemanticLabeler#> "
				+ "SELECT ?property ?sub ?role WHERE "
				+ "\t{"
				+ "\t?property a rdf:Property . "
				+ "\t?property rdfs:domain ?y ."
				+ "\tSemanticLabeler:"
				+ type.getName()
				+ " rdfs:subClassOf ?y . "
				+ "\t?property rdfs:range ?sub . "
				+ "\tOPTIONAL {?sub a:role ?role } . " + "}";
		Query query = QueryFactory.create(queryString);

		// Execute the query and obtain results
		QueryExecution qe = QueryExecutionFactory.create(query, _jenaModel);
		ResultSet results = qe.execSelect();

		String name;
		while (results.hasNext())
		{
			QuerySolution soln = results.nextSolution();
			String propertyName = soln.getResource("?property").getLocalName();

			// Check if the property is overriden by a new class
			SimpleType overridingType = getOverridingProperty(type.getName(), propertyName);
			if (overridingType == null)
			{
				RDFNode sub = soln.get("?sub");

				if (sub.isLiteral())
				{
					name = ((Literal) sub).getString();
				}
				else
				{
					name = ((Resource) sub).getLocalName();
				}

				RDFNode role = soln.get("?role");
				boolean isAbstract = false;
				if (role != null)
				{
					String sRole = ((Literal) role).getString();
					if (sRole.equalsIgnoreCase("abstract"))
					{
						isAbstract = true;
					}
				}

				SimpleType simpleType = new SimpleType(name, isAbstract);
				simpleTypes.add(simpleType);
			}
			else
			{
				simpleTypes.add(overridingType);
			}
		}

		return simpleTypes;
	}

	/**
	 * Writes the inference model to out in the Jena output format named by format.
	 */
	public void write(OutputStream out, String format)
	{
		_jenaModel.write(out, format);
	}

}
