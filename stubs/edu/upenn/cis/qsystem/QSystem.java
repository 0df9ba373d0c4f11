/*
 * Stand-in for the data-integration system (Q system, a research prototype with a commercial
 * solver), which cannot be had. It does the integration the Diesel editor asks for on the Diesel
 * database over JDBC: a catalog of the database's source tables, attributes suggested from sources
 * that share a column name with the view, equi-joins on the shared names, record linkage scored by
 * the project's own RecordLinkage (a full outer join), and the joined tuples. Only the members the
 * project calls; K and the solver are accepted and not used (there is one answer).
 */
package edu.upenn.cis.qsystem;

import edu.calvevio.recordlinkage.RLRelation;
import edu.calvevio.recordlinkage.RecordLinkage;
import edu.upenn.cis.definitions.IAttribute;
import edu.upenn.cis.definitions.IQInterface;
import edu.upenn.cis.definitions.IRelation;
import edu.upenn.cis.definitions.IResultSet;
import edu.upenn.cis.definitions.ITuple;
import edu.upenn.cis.definitions.IViewNodeContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QSystem implements IQInterface {
	public static int _mainSchemaID = 0;

	private String driver, url, user, password;
	/** the source tables of the database, by table name */
	private Map<String, IRelation> catalog = new LinkedHashMap<String, IRelation>();
	private IRelation base;
	private QsView view = new QsView();
	/** the relations joined to the base, in join order */
	private List<IRelation> joined = new ArrayList<IRelation>();
	private List<Link> recordLinkages = new ArrayList<Link>();
	/** the relations joined by record linkage rather than on shared names */
	private Map<IRelation, Link> links = new HashMap<IRelation, Link>();

	/** Reads the catalog; a database that cannot be reached leaves it empty. */
	public void initDatabase(DBType type, String driver, String url, String user, String password) {
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
		loadCatalog();
	}

	public void setSolverType(SolverType type) {
	}

	public void setK(int k) {
	}

	/** The relation (a table of the database) becomes the base of a new view. */
	public void constructNewSourceAndAddToView(IRelation rel) {
		loadCatalog();
		base = rel;
		view = new QsView();
		joined.clear();
		recordLinkages.clear();
		links.clear();
		for (IAttribute a : rel.getAttributeList())
			view.add(rel, a);
	}

	/**
	 * For each source sharing an attribute name with the view, its attributes the view does not
	 * have yet. Empty, never null, when there are none.
	 */
	public Map<IRelation, Set<IAttribute>> suggestAttribute() {
		Map<IRelation, Set<IAttribute>> suggested = new LinkedHashMap<IRelation, Set<IAttribute>>();
		if (base == null)
			return suggested;
		for (IRelation r : catalog.values()) {
			boolean shares = false;
			Set<IAttribute> others = new LinkedHashSet<IAttribute>();
			for (IAttribute a : r.getAttributeList()) {
				if (view.position(null, a.getName()) >= 0)
					shares = true;
				else
					others.add(a);
			}
			if (shares && !others.isEmpty())
				suggested.put(r, others);
		}
		return suggested;
	}

	/** Adds the attribute of that name of rel to the view; rel is joined on the shared names. */
	public void addKeywordAndMatchTo(String keyword, IRelation rel) {
		rel = resolve(rel);
		IAttribute a = rel.getAttribute(keyword);
		if (a != null)
			pickAttribute(rel, a);
	}

	public void pickAttribute(IRelation rel, IAttribute a) {
		rel = resolve(rel);
		if (rel != base && !joined.contains(rel))
			joined.add(rel);
		view.add(rel, a);
	}

	/** Adds the attribute to the view, rel being joined through the record linkage link. */
	public void pickAttribute(IRelation rel, IAttribute a, IRelation link) {
		rel = resolve(rel);
		for (Link l : recordLinkages)
			if (l.function == link && l.right == rel)
				links.put(rel, l);
		pickAttribute(rel, a);
	}

	/**
	 * Tuples of left and right are linked when RecordLinkage scores them 1, on the values at the
	 * given positions. The link relation's attributes are the left ones then the right ones; their
	 * types say how the values are compared.
	 */
	public void addRecordLinkage(IRelation link, IRelation left, IRelation right, List<Integer> leftPositions, List<Integer> rightPositions) {
		Link l = new Link();
		l.function = link;
		l.left = resolve(left);
		l.right = resolve(right);
		l.leftPositions = new ArrayList<Integer>(leftPositions);
		l.rightPositions = new ArrayList<Integer>(rightPositions);
		l.leftSide = new QsRelation(link.getRelationName() + "_left");
		l.rightSide = new QsRelation(link.getRelationName() + "_right");
		List<IAttribute> fa = link.getAttributeList();
		for (int i = 0; i < fa.size(); i++)
			(i < leftPositions.size() ? l.leftSide : l.rightSide).addAttribute(fa.get(i));
		recordLinkages.add(l);
	}

	/**
	 * The view's tuples: every base row, with the rows of each joined relation that match it (or
	 * nulls), plus, for a relation joined by record linkage, its rows that matched none (with
	 * nulls elsewhere). Values are laid out in view order.
	 */
	public IResultSet executeTopKQueries() {
		List<ITuple> tuples = new ArrayList<ITuple>();
		if (base == null)
			return new QsResultSet(view, tuples);
		List<IRelation> rels = new ArrayList<IRelation>();
		rels.add(base);
		rels.addAll(joined);
		try (Connection conn = connect()) {
			// one full row per relation of the view, null where it has no match
			List<Object[][]> combined = new ArrayList<Object[][]>();
			for (Object[] row : rows(conn, base)) {
				Object[][] c = new Object[rels.size()][];
				c[0] = row;
				combined.add(c);
			}
			for (int j = 1; j < rels.size(); j++) {
				IRelation r = rels.get(j);
				Link link = links.get(r);
				int[][] on = link == null ? joinAttributes(rels, j) : null;
				int left = link == null ? -1 : rels.indexOf(link.left);
				List<Object[]> rRows = rows(conn, r);
				boolean[] matched = new boolean[rRows.size()];
				List<Object[][]> next = new ArrayList<Object[][]>();
				for (Object[][] c : combined) {
					boolean found = false;
					for (int i = 0; i < rRows.size(); i++) {
						boolean match = link == null ? equiMatch(on, c, rRows.get(i)) : link.matches(left < 0 ? null : c[left], rRows.get(i));
						if (match) {
							Object[][] m = c.clone();
							m[j] = rRows.get(i);
							next.add(m);
							matched[i] = found = true;
						}
					}
					if (!found)
						next.add(c);
				}
				if (link != null) {
					for (int i = 0; i < rRows.size(); i++) {
						if (!matched[i]) {
							Object[][] m = new Object[rels.size()][];
							m[j] = rRows.get(i);
							next.add(m);
						}
					}
				}
				combined = next;
			}

			List<IViewNodeContext> nodes = view.getAttributeList();
			QsRelation viewRelation = new QsRelation("view");
			for (IViewNodeContext n : nodes)
				viewRelation.addAttribute(n.getAttribute());
			for (Object[][] c : combined) {
				Object[] vals = new Object[nodes.size()];
				for (int k = 0; k < nodes.size(); k++) {
					IViewNodeContext n = nodes.get(k);
					Object[] row = c[rels.indexOf(n.getRelation())];
					vals[k] = row == null ? null : row[n.getRelation().getAttributeList().indexOf(n.getAttribute())];
				}
				tuples.add(new QsTuple(viewRelation, viewRelation.getAttributeList(), vals));
			}
		} catch (SQLException e) {
			System.out.println("Q system: query failed on " + url + ": " + e.getMessage());
		}
		return new QsResultSet(view, tuples);
	}

	public QsView getView() {
		return view;
	}

	/** the base or the catalog relation of that name, else rel itself */
	private IRelation resolve(IRelation rel) {
		if (base != null && base.getRelationName().equals(rel.getRelationName()))
			return base;
		IRelation r = catalog.get(rel.getRelationName());
		return r == null ? rel : r;
	}

	private Connection connect() throws SQLException {
		try {
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			System.out.println("Q system: no driver " + driver);
		}
		return DriverManager.getConnection(url, user, password);
	}

	/** The database's tables, but the grid's saved qtableN and the _att_type name list. */
	private void loadCatalog() {
		catalog.clear();
		try (Connection conn = connect()) {
			List<String> tables = new ArrayList<String>();
			try (ResultSet rs = conn.getMetaData().getTables(conn.getCatalog(), null, "%", new String[] { "TABLE" })) {
				while (rs.next())
					tables.add(rs.getString("TABLE_NAME"));
			}
			for (String t : tables) {
				if (t.startsWith("qtable") || t.equals("_att_type"))
					continue;
				QsRelation r = new QsRelation(t);
				try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery("select * from " + quote(t) + " limit 0")) {
					ResultSetMetaData md = rs.getMetaData();
					for (int c = 1; c <= md.getColumnCount(); c++)
						r.addAttribute(new QsAttribute(md.getColumnLabel(c), isNumber(md.getColumnType(c)) ? IAttribute.DataType.DOUBLE : IAttribute.DataType.STRING));
				}
				r.markFinished();
				catalog.put(t, r);
			}
		} catch (SQLException e) {
			System.out.println("Q system: no catalog from " + url + ": " + e.getMessage());
		}
	}

	/** The rows of the relation's table, one value per attribute (columns matched by name). */
	private List<Object[]> rows(Connection conn, IRelation r) throws SQLException {
		List<IAttribute> attrs = r.getAttributeList();
		List<Object[]> rows = new ArrayList<Object[]>();
		try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery("select * from " + quote(r.getRelationName()))) {
			ResultSetMetaData md = rs.getMetaData();
			int[] col = new int[attrs.size()];
			for (int i = 0; i < attrs.size(); i++)
				for (int c = md.getColumnCount(); c >= 1; c--)
					if (QsAttribute.sameName(md.getColumnLabel(c), attrs.get(i).getName()))
						col[i] = c;
			while (rs.next()) {
				Object[] row = new Object[attrs.size()];
				for (int i = 0; i < attrs.size(); i++)
					if (col[i] > 0)
						row[i] = as(attrs.get(i).getDataType(), rs.getObject(col[i]));
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * For each attribute of rels[j], the first view attribute of that name of an earlier relation:
	 * {attribute position in rels[j], earlier relation index, its attribute position}.
	 */
	private int[][] joinAttributes(List<IRelation> rels, int j) {
		List<int[]> on = new ArrayList<int[]>();
		List<IAttribute> attrs = rels.get(j).getAttributeList();
		for (int a = 0; a < attrs.size(); a++) {
			for (IViewNodeContext n : view.getAttributeList()) {
				int e = rels.indexOf(n.getRelation());
				if (e >= 0 && e < j && QsAttribute.sameName(n.getAttribute().getName(), attrs.get(a).getName())) {
					on.add(new int[] { a, e, n.getRelation().getAttributeList().indexOf(n.getAttribute()) });
					break;
				}
			}
		}
		return on.toArray(new int[0][]);
	}

	/** equal, not null, on every shared name; no shared name matches nothing */
	private static boolean equiMatch(int[][] on, Object[][] c, Object[] row) {
		if (on.length == 0)
			return false;
		for (int[] o : on) {
			Object[] other = c[o[1]];
			if (other == null || row[o[0]] == null || other[o[2]] == null || !sameValue(row[o[0]], other[o[2]]))
				return false;
		}
		return true;
	}

	/** null matches null only; numbers (or number text) match by value, the rest as text */
	static boolean sameValue(Object v1, Object v2) {
		if (v1 == null || v2 == null)
			return v1 == v2;
		Double d1 = toDouble(v1), d2 = toDouble(v2);
		if ((v1 instanceof Number || v2 instanceof Number) && d1 != null && d2 != null)
			return d1.doubleValue() == d2.doubleValue();
		return v1.toString().equals(v2.toString());
	}

	private static Double toDouble(Object v) {
		if (v instanceof Number)
			return ((Number)v).doubleValue();
		try {
			return Double.valueOf(v.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Object as(IAttribute.DataType type, Object v) {
		if (v == null)
			return null;
		if (type == IAttribute.DataType.DOUBLE) {
			Double d = toDouble(v);
			return d == null ? v.toString() : d;
		}
		return v.toString();
	}

	private static boolean isNumber(int sqlType) {
		switch (sqlType) {
		case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
		case Types.FLOAT: case Types.REAL: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
			return true;
		default:
			return false;
		}
	}

	private static String quote(String name) {
		return "`" + name.replace("`", "``") + "`";
	}

	/** A record linkage: left rows and right rows linked on values at given positions. */
	private static class Link {
		IRelation function, left, right, leftSide, rightSide;
		List<Integer> leftPositions, rightPositions;

		boolean matches(Object[] leftRow, Object[] rightRow) {
			QsTuple l = project(leftRow, leftPositions, leftSide);
			QsTuple r = project(rightRow, rightPositions, rightSide);
			if (l == null || r == null)
				return false;
			RLRelation leftLink = new RLRelation(leftSide), rightLink = new RLRelation(rightSide);
			for (IAttribute a : leftSide.getAttributeList())
				leftLink.addLinkAttribute(a);
			for (IAttribute a : rightSide.getAttributeList())
				rightLink.addLinkAttribute(a);
			return new RecordLinkage(leftLink, rightLink).link(l, r) == 1.0;
		}

		/** the values at the positions, typed as the link attributes; null if one is missing */
		private static QsTuple project(Object[] row, List<Integer> positions, IRelation side) {
			if (row == null)
				return null;
			QsTuple t = new QsTuple(side);
			for (int i = 0; i < positions.size(); i++) {
				int p = positions.get(i);
				IAttribute a = side.getAttributeList().get(i);
				Object v = p < row.length ? as(a.getDataType(), row[p]) : null;
				if (v == null || (a.getDataType() == IAttribute.DataType.DOUBLE && !(v instanceof Double)))
					return null;
				t.setAttribute(a, v);
			}
			return t;
		}
	}
}
