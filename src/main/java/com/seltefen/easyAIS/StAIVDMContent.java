/*
 * Collects the payload of one AIVDM message that may span several sentences and decodes it once
 * the last part has arrived. The constructor takes the first sentence, and addContent then joins
 * the later parts in ascending order. When the payload is complete, dec turns it into a bit string
 * through StNMEAUtils and fills the fields for message types 1–3, 5, 14, 18 and 24. getAISObject
 * and the getters read those fields, which keep their defaults until decoding has run.
 */
package com.seltefen.easyAIS;

public class StAIVDMContent {
	
	private final static String TAG = "AIVDMContent";
	/**
	 * Number of the last part joined into content. It starts at 1 because the constructor takes
	 * the first sentence without checking its part number.
	 */
	private int msgNumber = 1;
	private int totalMsgCount;
	private int seqMsgId;
	private String content = "";
	private boolean contentComplete = false;
	
	// Fields
	private int id, mmsi = -1;
	/**
	 * -1 marks a value that no decoded message has set yet; sogString and cogString show such
	 * speed and course values as not available.
	 */
	private int navStatus = -1;
	// lon/lat default to 181/91 degrees in 1/10000 minute ("not available")
	private int rot, sog = -1, lon = 108600000, lat = 54600000, cog = -1;
	private int trueHeading = -1;
	private int raimFlag = -1;
	private int unitFlagB = -1, displayFlagB = -1, dscFlagB = -1, bandFlagB = -1, msg22FlagB = -1, modeFlag = -1, comStateFlag = -1;
	private String safetyRelatedText = "";
	private String callSign = ""; // 7x6 bit
	private String name=""; // 20x6 bit
	private int ship_cargoType = -1;
	private int maxStaticDraught;
	private String destination = "";
	private int dte; // DTE bit
	private int repeatIndicator;
	private int timeStamp;
	private int specialManInd;
	private int spare;
	private AisEta eta;
	private int comState;
	private int aisVersionIndicator;
	private int imoNumber;
	private int epfDeviceType;
	private int dimension;
	private int posAcc;
	private String vendorId; // 7x6
	
	// Member
	private String s6b;//sixbit
	private String checksum;
	
	/**
	 * A one-sentence message is complete at once and is decoded here; otherwise decoding waits for
	 * addContent.
	 */
	public StAIVDMContent(StAIVDM aivdm){
		content = aivdm.getContent();
		totalMsgCount = aivdm.getTotalMsgCount();
		seqMsgId = aivdm.getMsgId();
		if(totalMsgCount==1){
			contentComplete = true;
			dec(content);
		}
	}
	
	public int getMsgId(){
		return seqMsgId;
	}
	
	/**
	 * Joins a sentence only when its part number is exactly one above the last joined part, and
	 * returns whether it did. The completion test runs in either case, so with 3 parts a repeated
	 * part 3 returns false and decodes the same payload again.
	 */
	public boolean addContent(StAIVDM aivdm){
		boolean order = false;
		// check if message order is correct
		if((aivdm.getMsgNr()-msgNumber)==1){
			content = content + aivdm.getContent();
			msgNumber = aivdm.getMsgNr();
			order = true;
		}
		
		// check if content is complete
		if(msgNumber == totalMsgCount){
			contentComplete = true;
			dec(content);
		}
		return order;
	}
	
	/**
	 * Returns null unless decoding gave a positive MMSI. Types other than 14 give a vessel object
	 * with position, names, course, speed, type and time stamp. A type 14 message gives an object
	 * with status 14 and its text, but only when the MMSI's decimal form starts with 97. An
	 * incomplete message still has mmsi -1 and yields null.
	 */
	public AISObject getAISObject(){
		AISObject obj = null;
		if(mmsi>0 && id != 14){
			obj = new AISObject(mmsi);
			obj.setNavStatus(navStatus);
			obj.setLon(lon);
			obj.setLat(lat);
			obj.setCS(callSign);
			obj.setName(name);
			obj.setTrueHeading(trueHeading);
			obj.setCog(cog);
			obj.setSog(sog);
			obj.setType(ship_cargoType);
			obj.setTimeStamp(timeStamp);
		} else{
			if(Integer.toString(mmsi).startsWith("97")&&id==14){
				obj = new AISObject(mmsi);
				obj.setNavStatus(14);
				obj.setSafetyRelatedText(safetyRelatedText);
			}
		}
		return obj;
		
	};
	
	public boolean contentComplete(){
		return contentComplete;
	}
	
	public int getID(){
		return id;
	}
	
	public int getMMSI(){
		return mmsi;
	}
	
	public int getNavStatus(){
		return navStatus;
	}
	
	public int getLongitude(){
		return lon;
	}
	
	public int getLatitude(){
		return lat;
	}
	
	public String getCS(){
		return callSign;
	}
	
	public String getName(){
		return name;
	}
	
	public int getCog(){
		return cog;
	}
	
	public int getTrueHeading(){
		return trueHeading;
	}
	
	public int getSog(){
		return sog;
	}
	
	public int getType(){
		return ship_cargoType;
	}
	
	public int getTimeStamp(){
		return timeStamp;
	}
	
	public String getSafetyRelatedText(){
		return safetyRelatedText;
	}
	
	/**
	 * Reads fields as half-open bit ranges [from, to) whose layout depends on the 6-bit type;
	 * other types set only id. A payload shorter than a range throws
	 * StringIndexOutOfBoundsException, which reaches the constructor or addContent.
	 */
	private void dec(String s){
		s6b = StNMEAUtils.stringToSixbit(s);
		// type
		id	=	StNMEAUtils.bti(s6b,0,6);
		if(id>0&&id<=3){
			repeatIndicator		= StNMEAUtils.bti(s6b,6,8);
			mmsi	= StNMEAUtils.bti(s6b,8,38);
			navStatus 			= StNMEAUtils.bti(s6b,38,42);
			rot		= StNMEAUtils.bti(s6b,42,50);
			sog	= StNMEAUtils.bti(s6b,50,60);
			posAcc = StNMEAUtils.bti(s6b,60,61);
			lon = StNMEAUtils.bti(s6b,61,89);
			lat	= StNMEAUtils.bti(s6b,89,116);
			cog 			= StNMEAUtils.bti(s6b,116,128);
			trueHeading   		= StNMEAUtils.bti(s6b,128,137);
			timeStamp 			= StNMEAUtils.bti(s6b,137,143);
			specialManInd = StNMEAUtils.bti(s6b,143,145);
			spare 			= StNMEAUtils.bti(s6b,145,148);
			raimFlag 			= StNMEAUtils.bti(s6b,148,149);
			comState 			= StNMEAUtils.bti(s6b,149,168);
		} else if(id==5){
			repeatIndicator	= StNMEAUtils.bti(s6b,6,8);
			mmsi	= StNMEAUtils.bti(s6b,8,38);
			aisVersionIndicator	= StNMEAUtils.bti(s6b,38,40);
			imoNumber			= StNMEAUtils.bti(s6b,40,70);
			callSign			= StNMEAUtils.bts(s6b,70,112);
			name				= StNMEAUtils.bts(s6b,112,232);
			ship_cargoType		= StNMEAUtils.bti(s6b,232,240);
			dimension			= StNMEAUtils.bti(s6b,240,270);
			epfDeviceType		= StNMEAUtils.bti(s6b,270,274);
			eta					= new AisEta(StNMEAUtils.bti(s6b,274,294));
			
			maxStaticDraught	= StNMEAUtils.bti(s6b,294,302);
			destination			= StNMEAUtils.bts(s6b,302,422);
			dte					= StNMEAUtils.bti(s6b,422,423);
			spare				= StNMEAUtils.bti(s6b,423,424);
		} else if(id==14){
			repeatIndicator	= StNMEAUtils.bti(s6b,6,8);
			mmsi			= StNMEAUtils.bti(s6b,8,38);
			spare			= StNMEAUtils.bti(s6b,38,40);
			// The text runs to the end of the payload; bts ignores a trailing group of fewer than
			// 6 bits.
			safetyRelatedText			= StNMEAUtils.bts(s6b,40,s6b.length());
		} else if(id == 18){
			repeatIndicator	= StNMEAUtils.bti(s6b,6,8);
			mmsi			= StNMEAUtils.bti(s6b,8,38);
			spare			= StNMEAUtils.bti(s6b,38,46);
			sog				= StNMEAUtils.bti(s6b,46,56);
			posAcc			= StNMEAUtils.bti(s6b,56,57);
			lon				= StNMEAUtils.bti(s6b,57,85);
			lat				= StNMEAUtils.bti(s6b,85,112);
			cog				= StNMEAUtils.bti(s6b,112,124);
			trueHeading		= StNMEAUtils.bti(s6b,124,133);
			timeStamp		= StNMEAUtils.bti(s6b,133,139);
			spare			= StNMEAUtils.bti(s6b,139,141);
			unitFlagB		= StNMEAUtils.bti(s6b,141,142);
			displayFlagB	= StNMEAUtils.bti(s6b,142,143);
			dscFlagB		= StNMEAUtils.bti(s6b,143,144);
			bandFlagB		= StNMEAUtils.bti(s6b,144,145);
			msg22FlagB		= StNMEAUtils.bti(s6b,145,146);
			modeFlag		= StNMEAUtils.bti(s6b,146,147);
			raimFlag		= StNMEAUtils.bti(s6b,147,148);
			comStateFlag	= StNMEAUtils.bti(s6b,148,149);
			comState		= StNMEAUtils.bti(s6b,149,168);
		} else if(id==24){
			repeatIndicator	= StNMEAUtils.bti(s6b,6,8);
			mmsi			= StNMEAUtils.bti(s6b,8,38);
			// Part 0 carries the 20-character name; part 1 carries type, vendor id, call sign and
			// dimensions. Any other part number sets only the header fields.
			int partNr		= StNMEAUtils.bti(s6b,38,40);
			if(partNr==0){
				name		= StNMEAUtils.bts(s6b,40,160);
			} else if(partNr==1){
				ship_cargoType		= StNMEAUtils.bti(s6b,40,48);
				vendorId		= StNMEAUtils.bts(s6b,48,90);
				callSign		= StNMEAUtils.bts(s6b,90,132);
				dimension		= StNMEAUtils.bti(s6b,132,162);
				spare			= StNMEAUtils.bti(s6b,162,168);				
			}
		}
			
	}
}
