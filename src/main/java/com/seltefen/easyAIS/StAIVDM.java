/*
 * Holds one AIVDM sentence already split on commas and parses its fields in the constructor. The
 * getters expose the fragment count, fragment number, sequential message id and payload.
 */
package com.seltefen.easyAIS;

public class StAIVDM {
	private static final String TAG = "NMEA";

	final private String[] parts;
	private int totalMsgCount;
	private int msgNumber;
	private int seqMsgId;
	private int channel;
	private String content = "";
	private int fillBits;
	private String checksum;
	private boolean contentComplete = false;
	
	public StAIVDM(String[] s) {
		this.parts = s;
		// Only an exact 7-field array is parsed, otherwise numbers stay 0 and content stays empty.
		// Each field has its own try, so a bad field keeps just its default.
		if (parts.length == 7) {
			try{ totalMsgCount = Integer.valueOf(parts[1]);} catch (Exception e) {/*DO NOTHING*/}
			try{ msgNumber = Integer.valueOf(parts[2]);} catch (Exception e) {/*DO NOTHING*/}
			try{ seqMsgId = Integer.valueOf(parts[3]);} catch (Exception e) {/*DO NOTHING*/}
			try{ channel = Integer.valueOf(parts[4]);} catch (Exception e) {/*DO NOTHING*/}
			try{ content = parts[5];} catch (Exception e) {/*DO NOTHING*/}
			// The last field is fill bits, '*', then the checksum: "0*5C" gives fillBits 0 and
			// checksum "5C".
			try{ fillBits = Integer.valueOf(parts[6].substring(0, 1));} catch (Exception e) {/*DO NOTHING*/}
			try{ checksum = parts[6].substring(2);} catch (Exception e) {/*DO NOTHING*/}
		}
	}

	public int getMsgId() {
		return seqMsgId;
	}

	public int getTotalMsgCount() {
		return totalMsgCount;
	}

	public int getMsgNr() {
		return msgNumber;
	}

	public String getContent() {
		return content;
	}
}
