/*
 * Splits one NMEA line on commas and, judging by its first field, hands the parts to the AIVDM,
 * GPRMC or GPGSV parser. An unknown prefix leaves the type and all three parsers null.
 */
package com.seltefen.easyAIS;

public class StNMEA {

	private final String line;
	private final String[] parts;
	private StAIVDM stAIVDM;
	private StGPRMC stGPRMC;
	private StGPGSV stGPGSV;
	private String type;
			
	public StNMEA (String s){
		line = s;
		// String.split drops trailing empty fields, so such a sentence yields fewer parts, which
		// affects StGPRMC's 13-field test.
		parts = line.split(",");
		
		if(parts[0].equals("!AIVDM")){
			stAIVDM = new StAIVDM(parts);
			type = "AIVDM";
		}else if(parts[0].equals("$GPRMC")){
			stGPRMC = new StGPRMC(parts);
			type = "GPRMC";
		}else if(parts[0].equals("$GPGSV")){
			stGPGSV = new StGPGSV(parts);
			type = "GPGSV";
		}
	}
	
	public String getType(){
		return type;
	}
	
	public StAIVDM getStAIVDM(){
		return stAIVDM;
	}
	
	public StGPRMC getStGPRMC(){
		return stGPRMC;
	}
	
	public StGPGSV getStGPGSV(){
		return stGPGSV;
	}
}
