/*
 * Expands ${name} placeholders, splits condition, format and list strings without breaking inside
 * quoted text, fills fixed-width byte fields and measures header-framed messages. Each method is a
 * static helper with no shared state, so call order does not matter. Most of them run a small
 * character state machine, where an int state records whether the scan is in plain text, inside
 * quotes or past a delimiter.
 */
package com.zentezo.util;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class GenHelper {

	/**
	 * Replaces each ${name} with its value from properties; an unknown name is written bare,
	 * without ${ }, e.g. "a${x}b" with no x gives "axb". An unclosed ${ at the end drops its text;
	 * a '$' at the very end is kept.
	 */
	public static final String getValues(String value,
			HashMap<String, String> properties) {

		// Text with no "${" is returned unchanged, so a lone '$' never reaches the loop.
		if (!value.contains("${")) {
			return value;
		}

		StringBuffer sProp = new StringBuffer();
		StringBuffer sResult = new StringBuffer();

		// State 0 is plain text, 1 follows a '$', and 2 collects a name inside braces.
		int state = 0;
		String pValue = null;

		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (state) {
			case 0:
				if (ch == '$') {
					state = 1;
				} else {
					sResult.append(ch);
				}
				break;
			case 1:
				if (ch == '{') {
					state = 2;
				} else {
					// a '$' not starting a placeholder is kept as plain text
					sResult.append('$');
					// A second '$' keeps state 1, so "$$" stays "$$" and "$${x}" with x=5 gives
					// "$5".
					if (ch != '$') {
						sResult.append(ch);
						state = 0;
					}
				}
				break;
			case 2:
				if (ch == '}') {
					pValue = properties.get(sProp.toString());
					if (pValue != null) {
						sResult.append(pValue);
					} else {
						sResult.append(sProp);
					}
					sProp.delete(0, sProp.length());
					state = 0;
				} else {
					sProp.append(ch);
				}
				break;
			}
		}
		if (state == 1) {
			sResult.append('$');
		}
		return sResult.toString();
	}

	/**
	 * Splits on splitChar outside single or double quotes, keeping the quote marks and trimming
	 * each part. Empty inner parts stay but an empty last part is dropped: "a,,b," gives [a, , b],
	 * and "" gives an empty list. An unclosed quote pulls the rest of the text into the last part.
	 */
	public static ArrayList<String> splitCondition(String cond, char splitChar) {
		ArrayList<String> result = new ArrayList<String>();

		StringBuffer sbTmp = new StringBuffer();
		String strTmp = null;
		int state = 0;
		char curCh;

		for (int i = 0; i < cond.length(); i++) {
			curCh = cond.charAt(i);
			switch (state) {
			case 0:
				if (curCh == '\'') {
					state = 1;
				}
				if (curCh == '\"') {
					state = 2;
				}
				if (curCh == splitChar) {
					result.add(sbTmp.toString().trim());
					sbTmp.delete(0, sbTmp.length());
				} else {
					sbTmp.append(curCh);
				}
				break;
			case 1:
				if (curCh == '\'') {
					state = 0;
				}
				sbTmp.append(curCh);
				break;
			case 2:
				if (curCh == '\"') {
					state = 0;
				}
				sbTmp.append(curCh);
				break;
			}
		}

		strTmp = sbTmp.toString().trim();
		if (strTmp.length() > 0) {
			result.add(strTmp);
		}

		return result;
	}

	/**
	 * Splits a comparison into left side, operator and right side: "a >= 5" gives [a, >=, 5] and
	 * "name='x y'" gives [name, =, x y]. State 1 is inside the operator, and states 2 and 3 are
	 * inside single and double quotes, whose marks are dropped.
	 */
	public static ArrayList<String> parserVerifyCondition(String cond) {
		ArrayList<String> result = new ArrayList<String>();

		StringBuffer sbTmp = new StringBuffer();
		int state = 0;
		char curCh;

		for (int i = 0; i < cond.length(); i++) {
			curCh = cond.charAt(i);
			switch (state) {
			case 0:
				if (curCh == '\'') {
					state = 2;
				} else if (curCh == '"') {
					state = 3;
				} else {
					if (curCh == '<' || curCh == '>' || curCh == '=') {
						result.add(sbTmp.toString().trim());
						sbTmp.delete(0, sbTmp.length());
						state = 1;
					}
					sbTmp.append(curCh);
				}
				break;
			case 1:
				if (curCh == '\'') {
					result.add(sbTmp.toString().trim());
					sbTmp.delete(0, sbTmp.length());
					state = 2;
				} else if (curCh == '"') {
					result.add(sbTmp.toString().trim());
					sbTmp.delete(0, sbTmp.length());
					state = 3;
				} else if (curCh != '=') {
					result.add(sbTmp.toString().trim());
					sbTmp.delete(0, sbTmp.length());
					state = 0;
				}
				// a quote opening the right side is dropped, as in state 0
				if (state < 2) {
					sbTmp.append(curCh);
				}
				break;
			case 2:
				if (curCh == '\'') {
					state = 0;
				} else {
					sbTmp.append(curCh);
				}
				break;
			case 3:
				if (curCh == '"') {
					state = 0;
				} else {
					sbTmp.append(curCh);
				}
				break;
			}
		}

		// Text left inside an open quote is not added. A condition ending on its operator, such as
		// "a=", gets an empty right side: [a, =, ].
		switch (state) {
		case 0:
			result.add(sbTmp.toString().trim());
			break;
		case 1:
			result.add(sbTmp.toString().trim());
			result.add("");
			break;
		}

		return result;
	}

	/**
	 * Fills formatFields from a comma list of name or name:format entries, where a bare name maps
	 * to null. Quotes let a format hold commas: "id, amt:'#,##0.00'" gives id=null and
	 * amt=#,##0.00. Names are trimmed but formats are not, a later duplicate overwrites an earlier
	 * one, and an empty name is skipped.
	 */
	public static void parserFormatCondition(String formatList,
			HashMap<String, String> formatFields) {

		if (formatFields == null) {
			formatFields = new HashMap<String, String>();
		}
		StringBuffer sbFieldName = new StringBuffer();
		StringBuffer sbFormat = new StringBuffer();
		int state = 0;
		char curCh;

		// 0 FieldName
		// 1 Format
		// 2 '
		// 3 "
		for (int i = 0; i < formatList.length(); i++) {
			curCh = formatList.charAt(i);
			switch (state) {
			case 0:
				if (curCh == '\'') {
					state = 2;
				} else if (curCh == '"') {
					state = 3;
				} else if (curCh == ':') {
					state = 1;
				} else if (curCh == ',') {
					String fieldName = sbFieldName.toString().trim();
					if (fieldName.length() > 0) {
						formatFields.put(fieldName, null);
					}
					sbFieldName.delete(0, sbFieldName.length());
				} else {
					sbFieldName.append(curCh);
				}
				break;
			case 1:
				if (curCh == ',') {
					state = 0;
					String fieldName = sbFieldName.toString().trim();
					if (fieldName.length() > 0) {
						formatFields.put(fieldName, sbFormat.toString());
					}
					sbFieldName.delete(0, sbFieldName.length());
					sbFormat.delete(0, sbFormat.length());
				} else if (curCh == '\'') {
					state = 2;
				} else if (curCh == '"') {
					state = 3;
				} else {
					sbFormat.append(curCh);
				}
				break;
			case 2:
				if (curCh == '\'') {
					state = 1;
				} else {
					sbFormat.append(curCh);
				}
				break;
			case 3:
				if (curCh == '"') {
					state = 1;
				} else {
					sbFormat.append(curCh);
				}
				break;
			}
		}

		// The last entry has no closing comma, so it is stored here, unless it ends inside an open
		// quote.
		String fieldName = sbFieldName.toString().trim();
		if (fieldName.length() <= 0) {
			return;
		}

		switch (state) {
		case 0:
			formatFields.put(fieldName, null);
			break;
		case 1:
			formatFields.put(fieldName, sbFormat.toString());
			break;
		}
	}

	/**
	 * Pads with zero bytes.
	 */
	public static final void copyString(byte[] byDest, String val)
			throws ToolException {
		copyString(byDest, val, (byte) 0);
	}

	/**
	 * Writes val's bytes in the platform default charset, left-aligned, and fills the rest with
	 * pad: "ab" into 5 bytes with pad 0 gives a, b, 0, 0, 0. The limit is checked in bytes, so
	 * multi-byte text can fail even when its char count fits, and byDest is untouched when this
	 * throws.
	 */
	public static final void copyString(byte[] byDest, String val, byte pad)
			throws ToolException {

		byte[] by = val.getBytes();
		if (by.length > byDest.length) {
			throw new ToolException("The value '" + val + "' is too long than '"
					+ byDest.length + "'");
		}
		System.arraycopy(by, 0, byDest, 0, by.length);
		Arrays.fill(byDest, by.length, byDest.length, pad);
	}

	/**
	 * Scans the first length bytes of a CRLF header for lenFieldName, matched case-insensitively
	 * after trimming, and returns how many declared body bytes are still missing. i ends one past
	 * the blank line, so length - i body bytes are already present: with a 40-byte header, a value
	 * of 100 and length 60, the result is 100 - 60 + 40 = 80.
	 */
	public static final int calcNextLength(
            byte[] byMsg, 
            int length, 
            String lenFieldName) 
    {
        int state = 0;
        int rlen = 0;
        boolean seenBody = false;
        int i = 0;

        ByteArray baTmp = new ByteArray();

        // Without a blank line, i reaches length and the result is the field's value; without the
        // field, rlen stays 0 and the result is zero or negative.
        for (i = 0; i < length && !seenBody; i++) {
            switch (state) {
            case 0: // find HEADER_FEILD_NAME
                if (byMsg[i] == 0x0D) {
                    state = 1;
                    baTmp.clear();
                } else if (byMsg[i] == ':') {
                    if (baTmp.toString().trim().equalsIgnoreCase(lenFieldName)) {
                        state = 2;
                    }
                    baTmp.clear();
                } else {
                    baTmp.append(byMsg[i]);
                }
                break;
            case 1: // next should be 0x0A
                if (byMsg[i] == 0x0A) {
                    state = 3;
                } else {
                    state = 0;
                    baTmp.append(byMsg[i]);
                }
                break;
            case 2: // this is header feild length
                if (byMsg[i] == 0x0D) {
                    state = 1;
                    // A non-numeric value makes parseInt throw NumberFormatException.
                    rlen = Integer.parseInt(baTmp.toString().trim());
                    baTmp.clear();
                } else {
                    baTmp.append(byMsg[i]);
                }
                break;
            case 3: // line start: 0x0D here means an empty line ends the header
                if (byMsg[i] == 0x0D) {
                    state = 4;
                } else {
                    baTmp.append(byMsg[i]);
                    state = 0;
                }
                break;
            case 4:
                if (byMsg[i] == 0x0A) {
                    seenBody = true;
                }
                break;
            }
        }
        return (rlen - length + i);
    }

	/**
	 * Null is accepted and an IOException from close is swallowed, so only unchecked exceptions
	 * can escape.
	 */
	public static final void closeStream(Closeable r) {
		if (r == null) {
			return;
		}
		
		try {
		    r.close();
		} catch (IOException e) {
			
		}
	}

	public static ArrayList<String> parseStrToList(String str) {
		return parseStrToList(str, ',');
	}

	/**
	 * Splits like splitCondition, then strips every single quote from each trimmed part, so "'a',
	 * b,'c,d'" gives [a, b, c,d]. Double quotes are kept.
	 */
	public static ArrayList<String> parseStrToList(String str, char separator) {
		ArrayList<String> result = new ArrayList<String>();
		StringBuilder sbTmp = new StringBuilder();
		int state = 0;
		char curCh;

		for (int i = 0; i < str.length(); i++) {
			curCh = str.charAt(i);
			switch (state) {
			case 0:
				if (curCh == '\'') {
					state = 1;
				}
				if (curCh == '\"') {
					state = 2;
				}
				if (curCh == separator) {
					result.add(sbTmp.toString().trim().replaceAll("'", ""));
					sbTmp.delete(0, sbTmp.length());
				} else {
					sbTmp.append(curCh);
				}
				break;
			case 1:
				if (curCh == '\'') {
					state = 0;
				}
				sbTmp.append(curCh);
				break;
			case 2:
				if (curCh == '\"') {
					state = 0;
				}
				sbTmp.append(curCh);
				break;
			}
		}

		String strTmp = sbTmp.toString().trim().replaceAll("'", "");
		if (strTmp.length() > 0) {
			result.add(strTmp);
		}

		return result;
	}
}
