/*
 * Holds database, web app and folder settings as mutable static fields with built-in defaults.
 * processSettingsFile may overwrite them at startup. The getters build connection strings from the
 * current values.
 */
package edu.calvevio.diesel;

import edu.upenn.cis.definitions.IQInterface;

public class DieselUtil {
	public static IQInterface.DBType qDbType = IQInterface.DBType.MYSQL;
	public static String qDbDriver = "com.mysql.jdbc.Driver";
	public static String DB_HOST = "localhost";
	public static String DB_PORT = "3306";
	public static String DB_NAME = "dieselxxx";
	public static String DB_USER = "root";
	public static String DB_PASSWD = "root";
	public static String TOMCAT_HOST_PORT = "localhost";
	public static String TOMCAT_APP_NAME = "trinity";
	public static String TOMCAT_APP_LOCATION = "C:/jakarta-tomcat-5.0.19/webapps/trinity/";
	public static String CPOF_HOST = "";
	public static String EXAMPLES_DIR = "C:/user1/excel-examples";
	
	public static String getDbDieselLocation() {
    	// Six colon-separated fields in this order: type tag, name, host, port, user, password.
    	return "MYSQL:" + DB_NAME + ":" + DB_HOST + ":" + DB_PORT + ":"+ DB_USER + ":"+DB_PASSWD; //For MySQL
	}
    
	public static String getQDbLocation() {
    	return "jdbc:mysql://" + DB_HOST + ":" + DB_PORT + "/" + DB_NAME;
	}
	
	public static String getTomcatURL() {
		return "http://" + TOMCAT_HOST_PORT + "/" + TOMCAT_APP_NAME + "/";
	}
	
	
}
