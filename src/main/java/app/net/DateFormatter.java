package app.net;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DateFormatter {
    // Formats the date; the "@" run in the pattern is replaced by the ROC (Minguo) year.
    public static String formatDate(String pattern, Date date) {
        boolean flag1;
        boolean flag2;
        boolean flag3;
        String result = "";
        if (date != null) {
            int t1    = pattern.indexOf("@");
            int t2    = pattern.lastIndexOf("@");
            flag1     = false;
            flag2     = false;
            int start = t1;

            if (pattern.equals("")) {
                result = new SimpleDateFormat().format(date);
            }
            else if (t1 == -1) {
                result = new SimpleDateFormat(pattern).format(date);
            }
            else {
                if (t1 > 0) {
                    if (pattern.charAt(t1 - 1) == '0') {
                        start = t1 - 1;
                        if ((t2 - t1) == 1) {
                            flag1 = true;
                        }
                        else if ((t2 - t1) == 0) {
                            flag2 = true;

                            if (t1 > 1 && pattern.charAt(t1 - 2) == '0') {
                                start = t1 - 2;
                                flag1 = true;
                            }
                        }
                    }
                    else {
                        start = t1;
                    }
                }
                else {
                    start = t1;
                }

                flag3 = true;
                if (t1 != 0 && "GyMdhHmsSEDFwWakKz".indexOf(pattern.charAt(t1 - 1)) == -1) {
                    flag3 = false;
                }

                if (t2 != (pattern.length() - 1) && "GyMdhHmsSEDFwWakKz".indexOf(pattern.charAt(t2 + 1)) == -1) {
                    flag3 = false;
                }

                if (flag3 && (t1 != 0 || t2 != (pattern.length() - 1))) {
                    if ((t2 - t1) == 2) {
                        flag1 = true;
                    }
                    else if ((t2 - t1) == 1) {
                        flag2 = true;
                    }
                }

                result   = new SimpleDateFormat(pattern.substring(0, start) + "yyyy" + pattern.substring(t2 + 1)).format(date);

                // Names and quoted text before the year format to another length than their pattern.
                int at   = new SimpleDateFormat(pattern.substring(0, start)).format(date).length();
                int year = Integer.parseInt(result.substring(at, at + 4)) - 1911;

                String str = String.valueOf(year);
                if (year > 99) {
                    str = String.valueOf(year);
                }
                else if (year > 9) {
                    if (((t2 - start) == 2) && flag1) {
                        str = "0" + String.valueOf(year);
                    }
                }
                else if (year < 0) {
                    if (year < -99) {
                        str = String.valueOf(year);
                    }
                    else if (year < -9) {
                        if (((t2 - start) == 2) && flag1)
                            str = "-0" + String.valueOf(year).substring(1);
                    }
                    else if (year < 0) {
                        if (((t2 - start) == 2) && flag1) {
                            str = "-00" + String.valueOf(year).substring(1);
                        }
                        else {
                            if (((t2 - start) == 1) && flag2) {
                                str = "-0" + String.valueOf(year).substring(1);
                            }
                        }
                    }
                }
                else {
                    if (((t2 - start) == 2) && flag1) {
                        str = "00" + String.valueOf(year);
                    }
                    else {
                        if (((t2 - start) == 1) && flag2) {
                            str = "0" + String.valueOf(year);
                        }
                    }
                }

                result = result.substring(0, at) + str + result.substring(at + 4);
            }
        }

        return result;
    }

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
