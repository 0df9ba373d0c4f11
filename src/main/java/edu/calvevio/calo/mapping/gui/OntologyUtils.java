package edu.calvevio.calo.mapping.gui;

/** Utility methods for ontology queries.  Maintains a small table of
    namespace prefixes for common CALO ontologies.
 */

public class OntologyUtils {

   // Class variables =====================================================

   private static final String [][] prefixTable = {
      {"rdf",    "http://www.w3.org/1999/02/22-rdf-syntax-ns"},
      {"rdfs",   "http://www.w3.org/2000/01/rdf-schema"},
      {"xsd",    "http://www.w3.org/2001/XMLSchema"},
      {"owl",    "http://www.w3.org/2002/07/owl"},
      {"clib",   "http://calo.lorsalix.com/core-plus-office"},
      {"iris",   "http://iris.lorsalix.com/irisOntology"},
      {"msg",    "http://iris.lorsalix.com/irisMessages"},
      {"events", "http://iris.lorsalix.com/irisMessages"},
      {"actions","http://iris.lorsalix.com/irisMessages"},
      {"doc",    "http://iris.lorsalix.com/doc"},
      {"collab", "http://calo.lorsalix.com/collab"},
      {"ui",     "http://iris.lorsalix.com/ui"},
   };

   /** Return the namespace prefix corresponding to a given fully qualified name.
       Currently this just assumes that everything up to the last # sign is a URI
       and does a lookup based on that.  If the lookup fails, it returns null.
    */
   public static String getPrefixForURI(String uri) {
      // uri must not be null. Only the part before the last '#' is compared, and it must equal a
      // table entry exactly.
      int pos = uri.lastIndexOf('#');
      if (pos > -1) {
         uri = uri.substring(0,pos);
      }
      // The first match wins: msg, events and actions share one namespace, so the reverse lookup
      // always answers "msg". Keep that order in the table.
      for (int i = 0; i < prefixTable.length; i++) {
         if (uri.equals(prefixTable[i][1])) {
            return prefixTable[i][0];
         }
      }
      return null;
   }

   /** Return the namespace URI corresponding to the given prefix.  Returns null
       if the prefix is not in the table.
    */
   public static String getURIForPrefix(String prefix) {
      for (int i = 0; i < prefixTable.length; i++) {
         if (prefix.equals(prefixTable[i][0])) {
            return prefixTable[i][1];
         }
      }
      return null;
   }

   /** Given a qualified term in the form "msg:goodbyeEvent", return the prefix
       portion, which in this case would be "msg".
    */
   public static String getQNamePrefix(String fullname) {
      // A name with '#' goes through the table and may yield null; otherwise the text before the
      // first colon is returned unchecked, or the whole name if there is no colon.
      int pos = fullname.lastIndexOf('#');
      if (pos > -1) {
         return getPrefixForURI(fullname);
      } else {
         pos = fullname.indexOf(':');
         if (pos > -1) {
            return fullname.substring(0,pos);
         }
      }
      return fullname;
   }

   /** Given a qualified term in the form "msg:goodbyeEvent", return the namespace
       URI registered for its prefix, which in this case would be the URI for "msg".
    */
   public static String getURIPrefix(String fullname) {
      // With '#' the text before it is returned without a table lookup; a colon prefix is looked
      // up and yields null if unknown.
      int pos = fullname.lastIndexOf('#');
      if (pos > -1) {
         return fullname.substring(0,pos);
      } else {
         pos = fullname.indexOf(':');
         if (pos > -1) {
            return getURIForPrefix(fullname.substring(0,pos));
         }
      }
      return fullname;
   }

   /** Given a fully qualified name such as "msg:InternetExplorerOnEvent", return
       just the last part.  In the example, this would be InternetExplorerOnEvent.
    */
   public static String getBaseName(String fullname) {
      // Unlike OntologyObject.getName, text before the first colon is dropped even when it is
      // "http".
      int pos = fullname.lastIndexOf('#');
      if (pos > -1) {
         return fullname.substring(pos+1);
      } else {
         pos = fullname.indexOf(':');
         if (pos > -1) {
            return fullname.substring(pos+1);
         }
      }
      return fullname;
   }
   

}
