/*
 * Helpers for date text in the ROC calendar and for literal substring replacement. formatDate
 * formats the year field as yyyy and finds it by the formatted length of the pattern text before
 * it. It then swaps those four digits for the ROC year (Gregorian year minus 1911), with zero
 * padding chosen from the characters around the "@" run.
 */
package app.net;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DateFormatter {
    // Formats the date; the "@" run in the pattern is replaced by the ROC (Minguo) year.
    public static String formatDate(String pattern, Date date) {
        boolean padThree;
        boolean padTwo;
        boolean betweenFields;
        String result = "";
        // A null date gives "".
        if (date != null) {
            int firstAt = pattern.indexOf("@");
            int lastAt = pattern.lastIndexOf("@");
            padThree = false;
            padTwo = false;
            int start = firstAt;

            // An empty pattern uses SimpleDateFormat's default pattern; a pattern with no "@" is
            // used as it is.
            if (pattern.equals("")) {
                result = new SimpleDateFormat().format(date);
            }
            else if (firstAt == -1) {
                result = new SimpleDateFormat(pattern).format(date);
            }
            else {
                if (firstAt > 0) {
                    // Zeros right before the run widen it: "0@@" pads to three digits, "0@" to two
                    // and "00@" to three. start moves left so those zeros are replaced along with
                    // the run.
                    if (pattern.charAt(firstAt - 1) == '0') {
                        start = firstAt - 1;
                        if ((lastAt - firstAt) == 1) {
                            padThree = true;
                        }
                        else if ((lastAt - firstAt) == 0) {
                            padTwo = true;

                            if (firstAt > 1 && pattern.charAt(firstAt - 2) == '0') {
                                start = firstAt - 2;
                                padThree = true;
                            }
                        }
                    }
                    else {
                        start = firstAt;
                    }
                }
                else {
                    start = firstAt;
                }

                // A run bordered on both sides by a field letter or the pattern's edge, and not
                // the whole pattern, pads to its own length of 3 or 2.
                betweenFields = true;
                if (firstAt != 0 && "GyMdhHmsSEDFwWakKz".indexOf(pattern.charAt(firstAt - 1)) == -1) {
                    betweenFields = false;
                }

                if (lastAt != (pattern.length() - 1) && "GyMdhHmsSEDFwWakKz".indexOf(pattern.charAt(lastAt + 1)) == -1) {
                    betweenFields = false;
                }

                if (betweenFields && (firstAt != 0 || lastAt != (pattern.length() - 1))) {
                    if ((lastAt - firstAt) == 2) {
                        padThree = true;
                    }
                    else if ((lastAt - firstAt) == 1) {
                        padTwo = true;
                    }
                }

                // Example: "0@@MMdd" on 2000-03-05 formats "yyyyMMdd" to "20000305". The empty
                // prefix has length 0, and the year 2000-1911 = 89 is padded to "089", giving
                // "0890305".
                result   = new SimpleDateFormat(pattern.substring(0, start) + "yyyy" + pattern.substring(lastAt + 1)).format(date);

                // Names and quoted text before the year format to another length than their pattern.
                int at   = new SimpleDateFormat(pattern.substring(0, start)).format(date).length();
                int year = Integer.parseInt(result.substring(at, at + 4)) - 1911;

                String str = String.valueOf(year);
                // Three-digit years keep their plain digits; padding applies only when the span
                // from start to the last "@" is 3 or 2 characters wide.
                if (year > 99) {
                    str = String.valueOf(year);
                }
                else if (year > 9) {
                    if (((lastAt - start) == 2) && padThree) {
                        str = "0" + String.valueOf(year);
                    }
                }
                else if (year < 0) {
                    if (year < -99) {
                        str = String.valueOf(year);
                    }
                    else if (year < -9) {
                        if (((lastAt - start) == 2) && padThree)
                            str = "-0" + String.valueOf(year).substring(1);
                    }
                    else if (year < 0) {
                        if (((lastAt - start) == 2) && padThree) {
                            str = "-00" + String.valueOf(year).substring(1);
                        }
                        else {
                            if (((lastAt - start) == 1) && padTwo) {
                                str = "-0" + String.valueOf(year).substring(1);
                            }
                        }
                    }
                }
                else {
                    if (((lastAt - start) == 2) && padThree) {
                        str = "00" + String.valueOf(year);
                    }
                    else {
                        if (((lastAt - start) == 1) && padTwo) {
                            str = "0" + String.valueOf(year);
                        }
                    }
                }

                // Splices the ROC text over the four year digits.
                result = result.substring(0, at) + str + result.substring(at + 4);
            }
        }

        return result;
    }

    /**
     * Replaces every non-overlapping occurrence of oldString, scanning left to right, with no
     * regex meaning. A null main gives null, and a null or empty oldString or a null newString
     * returns main unchanged.
     */
    public static String replaceAll(String main, String oldString, String newString) {
        if (main == null) {
            return null;
        }

        if (oldString == null || newString == null || oldString.equals(""))
            return main;

        String result = "";
        StringBuffer buffer = new StringBuffer();

        int index = main.indexOf(oldString);

        if(index != -1) {
            int i = -1;
            int found;
            while ((found = main.indexOf(oldString, i + 1)) != -1) {
                buffer.append(main.substring(i + 1, found));
                buffer.append(newString);
                // i ends on the last character of the match, so the next search starts right after
                // it; replaceAll("aaa", "aa", "b") gives "ba".
                i = found + oldString.length() - 1;
            }

            result = buffer.append(main.substring(i + 1)).toString();
        }
        else {
            result = main;
        }

        return result;
    }
}
