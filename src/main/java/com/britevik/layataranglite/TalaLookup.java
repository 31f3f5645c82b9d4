/*
 * Parses a stream of four-line records (name, description, beat sequence, alternate beat sequence)
 * into three static maps keyed by tala name, and the getters read those maps. load must run before
 * any getter is used, and each call replaces all three maps with new ones.
 */
package com.britevik.layataranglite;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class TalaLookup {
  static HashMap<String,String> descriptions;
  static HashMap<String,ArrayList<Integer>> sequences;
  static HashMap<String,ArrayList<Integer>> altSequences;
  
  /** Returns sequence for the given tala name */  
  static public ArrayList<Integer> getSequence(String talaName) {
    return sequences.get(talaName);
  }

  /** Returns alternate sequence for the given tala name */  
  static public ArrayList<Integer> getAltSequence(String talaName) {
	    return altSequences.get(talaName);
	  }
   
  
  /** Returns Description For the given tala name */
  static public String getDescription(String talaName){
    return descriptions.get(talaName);
  }
  
  static public int getSequenceAt(String talaName, int index){
    return sequences.get(talaName).get(index).intValue();
  }
  
  static public void load(InputStream stream) { 
    descriptions = new HashMap<String,String>();
    sequences = new HashMap<String,ArrayList<Integer>>();
    altSequences = new HashMap<String,ArrayList<Integer>>();
    
    try {
      String line = "";
      BufferedReader reader =
              new BufferedReader(new InputStreamReader(stream));
      // Each pass consumes one whole record of four lines; the first line is the tala name used as
      // the key.
      while ((line = reader.readLine()) != null) {
        // get tala name
        String name = line;
        // get description
        line = reader.readLine();
        // Runs of whitespace, including tabs, become single spaces.
        String description = line.replaceAll("\\s+", " ");
        descriptions.put(name, description);
        // get sequence
        line = reader.readLine();
        // Beats must be separated by exactly one space; a double space yields an empty token, and
        // parseInt then throws.
        String beats[] = line.split(" ");
        ArrayList<Integer> sequence = new ArrayList<Integer>();
        for (int i=0; i < beats.length; i++)
          sequence.add(Integer.parseInt(beats[i]));
        sequences.put(name, sequence);
        // get alternate sequence
        line = reader.readLine();
        beats = line.split(" ");
        ArrayList<Integer> altSequence = new ArrayList<Integer>();
        for (int i=0; i < beats.length; i++)
          altSequence.add(Integer.parseInt(beats[i]));
        altSequences.put(name, altSequence);
      }
    }
    catch (Exception e)
    {
      // Any error ends loading, and records parsed before it stay in the maps; a record cut short
      // raises NullPointerException on a null line and may leave its description stored without
      // its sequences.
      System.err.println("Error: " + e.getMessage());
    }
  }
}
