/*
 * Declares a class with no fields whose only constructor does nothing.
 */
package com.seltefen.easyAIS;

public class  AisBoatIcon {

	/**
	 * Constructor
	 */
    public AisBoatIcon(){
	}
}
