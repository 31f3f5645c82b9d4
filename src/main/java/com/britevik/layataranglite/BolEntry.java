package com.britevik.layataranglite;

import android.os.Build;

/**
 * One row of the symbol table, with its parts picked by getPart.
 */
public class BolEntry {
  String key;
  String bol;
  String symbol;
  String text;
  String name;  
  String altName;  
  
  /** Constructs an entry from a split Tab-delimited line of the symbol table:
   * key, name, bol, symbol (newer API), symbol (API 10 and below), text,
   * altName, followed by two further columns that must be present.
   * @param tmpBolEntry the fields of one line */
  public BolEntry(String[] tmpBolEntry){
		key = tmpBolEntry[0];  	  
		name = tmpBolEntry[1];
		bol = tmpBolEntry[2];
		text = tmpBolEntry[5];
		altName = tmpBolEntry[6];
		// These two columns are read only so that a row with fewer than nine fields throws.
		String column7 = tmpBolEntry[7];
		String column8 = tmpBolEntry[8];
		
		symbol = tmpBolEntry[3];
		if (Build.VERSION.SDK_INT <= 10) symbol = tmpBolEntry[4];
	    // decode \\uXXXX escapes unless the symbol is the plain S
	    if (! symbol.equals("S")){ 
	    	symbol = symbol.replace("\\","");	    	
	    	String smallU = "u";
	    	String[] codePoints = symbol.split(smallU);
	    	int codePoint;
	    	symbol = "";
	    	for( int j = 1; j < codePoints.length; j++){	        				
	    		codePoint = Integer.parseInt(codePoints[j], 16);
	    		symbol = symbol + (char) codePoint;
	    	}
	    } 
    		
	    // decode \\uXXXX escapes in the text
	    String backslash = "\\";
	    int iMark = text.indexOf(backslash);

    	String str = "";
    	if (iMark != -1){
    		while (iMark != -1){
    			if (iMark != 0 ) str += text.substring( 0, iMark);
    			// Each escape is assumed to be six characters, a backslash, then u, then four hex
    			// digits.
    			int codePoint = Integer.parseInt( text.substring(iMark + 2, iMark + 6), 16);
    			str += (char) codePoint;
    			text = text.substring( iMark + 6);
    			iMark = text.indexOf(backslash);
    		} 
    		text = str + text;
    	}
  } // end constructor

  /**
   * Types 0 to 4 choose a column; any other value returns the key.
   */
  public String getPart(int type){
    switch(type){
      case 0: return name;
      case 1: return bol;
      case 2: return symbol;
      case 3: return text;
      case 4: return altName;
      default: return key;
    }
  }
}
