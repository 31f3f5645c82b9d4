package com.britevik.layataranglite;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class EntryLoader {
  static HashMap<String,BolEntry> entries;
  /**
   * These column settings are not read in this class.
   */
  static int bolColumn = 1;
  static int symbolColumn = 2;
  static int textColumn = 3;
  static int nameColumn;
  
  /** Load the entries from a tab-delimited stream into the entries HashMap.
   * Errors are printed and end the loading.
   * @param stream the tab-delimited input to load the map from */    
  static public void load(InputStream stream) { 
    entries = new HashMap<String,BolEntry>();
    try {
      String line = "";
      BufferedReader reader =
              new BufferedReader(new InputStreamReader(stream));
      while ((line = reader.readLine()) != null) {
        // Runs of tabs are collapsed, so empty columns cannot be expressed; every later field
        // shifts left.
        String str = line.replaceAll("\\t+", "\t");
        String tmpBolEntry[] = str.split("\t");
        // When a key repeats, the later line replaces the earlier one.
        entries.put(tmpBolEntry[0], new BolEntry(tmpBolEntry));
      }
    }
    catch (Exception e)
    {
      System.err.println("Error: " + e.getMessage());
    }
  }
    
  /** Return a translation of the keys into the given column.
   * Rows are separated by '|', keys within a row by spaces.
   * @param bols a string of keys
   * @param column the part of each entry to translate to
   * @return the translated string
  */
  static public String translate(String bols, int column){
  	String str = ""; 	
  	String rows[] = bols.split("\\|");
  	for (int r = 0; r < rows.length; r++){
  		rows[r] = rows[r].trim();
  		String msgKeys[] = rows[r].split( " ");
	  	for (int i = 0; i < msgKeys.length; i++){
	  		msgKeys[i] = msgKeys[i].trim();
	  		// Repeated spaces leave empty keys, and these are skipped.
	  		if (msgKeys[i].length() == 0) continue;
	  		// An unknown key makes get return null and throws; each part is followed by a space.
	  		str += entries.get(msgKeys[i]).getPart(column) + " ";
	  	}
	  	// Every row, the last one included, ends with "|", which keeps the row layout for the grid
	  	// split.
	  	str += "|";
  	} 
	return str;
  }
  

  static public String translateOne(String key, int column){
    return entries.get(key).getPart(column);
  }
}
