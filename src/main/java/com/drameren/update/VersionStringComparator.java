/*
 * Orders version strings by splitting each on runs of characters other than letters and digits,
 * then comparing token by token. Numeric tokens compare as numbers, and a non-numeric token ranks
 * above any number. Null sorts before any string, and when one version runs out of tokens first it
 * sorts lower.
 */
package com.drameren.update;

import java.util.Comparator;

public class VersionStringComparator implements Comparator<String> {

	@Override
	public int compare(String version1, String version2) {
		if(version1 == null && version2 == null) {
			return 0;
		} else if(version1 == null) {
			return -1;
		} else if(version2 == null) {
			return 1;
		}
		
		String[] tokens1 = version1.split("[^a-zA-Z0-9]+");
		String[] tokens2 = version2.split("[^a-zA-Z0-9]+");
		
		int min = Math.min(tokens1.length, tokens2.length);
		for(int i=0; i<=min; i++) {
			if(i==tokens1.length) {
				if(i== tokens2.length) {
					return 0;
				} else {
					return -1;
				}
			} else if(i==tokens2.length) {
				return 1;
			} else {
				// non-numeric tokens count as larger than any number
				int int1 = Integer.MAX_VALUE;
				try{
					int1 = Integer.parseInt(tokens1[i]);
				}catch(Exception e) {
					
				}
				int int2 = Integer.MAX_VALUE;
				try{
					int2 = Integer.parseInt(tokens2[i]);
				}catch(Exception e) {
					
				}
				
				if(int1 != int2) {
					return int1 - int2;
				}
				
				// Reached when both tokens parse to the same number or neither parses, so "01" vs
				// "1" and "rc" vs "beta" fall back to string order.
				int compare = tokens1[i].compareTo(tokens2[i]);
				if(compare != 0) {
					return compare;
				}
			}
		}
		
		return 0;
	}

}
