package edu.calvevio.calo.mapping.gui.browser.extraction;

/**
 * Learns how a new path departs from an existing one, to rebuild that departure on other paths.
 */
public class TransformationRule {
    
    // This class has a set of rules to map the new Path given by user to the
    // common path of the extraction rules that have already been created
    
    String addition; // this is the new path that will be added to the existing
                     // extraction path    
    int slashCount; // number of slashes in the common start
    boolean passThrough = false; // used if the new path is the existing one or extends it
    
    /**
     * E.g. "/html/body/table/td" and "/html/body/div/p" share "/html/body/", giving slashCount 3
     * and addition "div/p".
     */
    public void createRule(String existingPath, String newPath) {
        System.out.println("System: Figuring out rules between: " + existingPath);
        System.out.println("System: and " + newPath);
        if (newPath.startsWith(existingPath)) {
            passThrough = true;
            addition = newPath.substring(existingPath.length());
            return;
        }
        addition = "";
        slashCount = 0;
        int newPathSize = newPath.length();
        // If the new path is a prefix of the existing one, no differing character is found and
        // addition stays empty.
        for (int i=0; i<existingPath.length(); i++) {
            if (i == newPathSize) {
                break;
            }
            else if (existingPath.charAt(i) == newPath.charAt(i)) {
                // they are the same
                if (existingPath.charAt(i) == '/') {
                    slashCount++;
                }                
            }
            else {
                // we see a different path here we break   
                int newCount = 0;
                int startIndex = 0;
                while (newCount != slashCount) {
                    if (newPath.charAt(startIndex) == '/') {
                        newCount++;
                    }
                    startIndex++;
                }        
                addition = newPath.substring(startIndex);
                break;
            }
        }
    }
    
    /**
     * Keeps existingPath up to its slashCount-th slash and appends addition; it needs at least
     * slashCount slashes or charAt throws.
     */
    public String applyRule(String existingPath) {
        String result = "";
        int startIndex = 0;
        int newCount = 0;
        while (newCount != slashCount) {
            if (existingPath.charAt(startIndex) == '/') {
                newCount++;
            }
            startIndex++;
        }
        result = existingPath.substring(0, startIndex) + addition;
        System.out.println("common path is " + existingPath.substring(0, startIndex));
        System.out.println("addition is " + addition);
        System.out.println("System: Rule is " + result);
        // Identical paths at createRule time return the input unchanged; a new path that extends
        // the existing one, e.g. "/ul/li[1]" and "/ul/li[1]/i", adds its tail: "/ul/li[2]/i".
        if (passThrough)
            result = existingPath + addition; 
        return result;
    }
    
}
