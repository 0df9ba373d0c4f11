package edu.calvevio.calo.mapping.gui;

/** An object used to hold the name and URI of an ontology entity */

public class OntologyObject {

   // Class variables =====================================================

   static public boolean toStringUsesURIDefault = true;

   // Instance variables ==================================================

   protected boolean toStringUsesURI;
   protected String uri;
   protected String displayName;

   // Constructors ========================================================

   public OntologyObject(String a_uri) {
      // The static default is read only here, so changing it later leaves existing objects alone.
      toStringUsesURI = toStringUsesURIDefault;
      uri = a_uri;
      // displayName is computed once from uri; toString switches between it and uri.
      displayName = getName();
   }

   public OntologyObject(String a_uri, boolean use_uri) {
      uri = a_uri;
      displayName = getName();
      toStringUsesURI = use_uri;
   }

   // Public instance methods =============================================

   public String getURI() {
      return uri;
   }

   /** Return the base name of the entity represented by this object.
       This is whatever follows a hash mark (#), for a fully qualified
       URI, or a colon, for an abbreviated URI.
    */
   public String getName() {
      if (uri == null) {
         return uri;
      }
      int pos = uri.lastIndexOf('#');
      if (pos > -1) {
         return uri.substring(pos+1);
      } else {
         pos = uri.indexOf(':');
         if (pos > -1 && !"http".equals(uri.substring(0,pos))) {
            return uri.substring(pos+1);
         } else {
            return uri;
         }
      }
   }

   public String getDisplayName() {
      return displayName;
   }

   /** Get a string representation of this object.
    */
   public String toString() {
      if (toStringUsesURI) {
         return uri;
      } else {
         return displayName;
      }
   }

   public boolean getToStringUsesURI() {
      return toStringUsesURI;
   }

   public void setToStringUsesURI(boolean useURI) {
      toStringUsesURI = useURI;
   }

   // Main method for testing =============================================

   static public void main(String [] args) {
      for (int i=0; i < args.length; i++) {
         OntologyObject o = new OntologyObject(args[i]);
         System.out.println("Name = " + o.getName() + "    URI = " + o.getURI());
      }
   }

}
