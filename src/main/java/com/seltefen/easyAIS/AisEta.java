/*
 * Declares a class with no fields whose only constructor takes an int.
 */
package com.seltefen.easyAIS;

public class AisEta {

    public AisEta(int bits){
    	
    }
}
