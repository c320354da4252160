/*
 * Static helpers that decode URLs, check passwords, email addresses, mobile numbers and account
 * names, and measure and format file sizes. The methods share no state apart from the two password
 * length limits.
 */
package com.mc.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StrUtil {

    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MAX_PASSWORD_LENGTH = 20;

    public static String decodeUTF8(String urlString) {
        return decodeUrl(urlString, "utf-8");
    }

    public static String decodeUrl(String urlString, String encoding) {
        String retStr = "";
        if (urlString != null) {
            try {
                // Both a null input and an unsupported encoding name return an empty string, which
                // looks the same as an empty decoded value.
                retStr = URLDecoder.decode(urlString, encoding);
            } catch (UnsupportedEncodingException e) {
                // 默认返回"";
            }
        }
        return retStr;
    }

    /**
     * 检测密码是否符合规则
     *
     * @param string
     * @return
     */
    public static boolean isValidPassword(String string) {
        boolean isValid = true;
        if (string != null && !"".equals(string)) {
            // 至少6位，不大于20位
            if (string.length() < MIN_PASSWORD_LENGTH
                    || string.length() > MAX_PASSWORD_LENGTH) {
                isValid = false;
            } else {
                // Every character must be printable ASCII, from space (0x20) through tilde (0x7E).
                // Any control, non-ASCII or Chinese character rejects the password. For example,
                // "abc 123" passes, while a string of 5 or 21 characters fails the length check
                // first.
                for (int i = 0, length = string.length(); i < length; i++) {
                    int c = string.charAt(i);
                    if (c < 0x20 || c > 0x7E) {
                        isValid = false;
                        break;
                    }
                }
            }
        } else {
            // Null and the empty string are both invalid.
            isValid = false;
        }
        return isValid;
    }

    /**
     * 检测email是否符合规则
     *
     * @param email
     * @return
     */
    public static boolean isEmailAddressLegal(String email) {
        return email.matches("[\\w[._]]+@([\\w]+\\.){1,2}[\\w]+");
    }

    /**
     * 检测电话号码
     *
     * @param str
     * @return
     */
    public static Boolean isMobileNo(String str) {
        Boolean isMobileNo = false;
        // Any exception while matching, such as one from a null str, is caught and leaves the
        // result false.
        try {
            // The number must be exactly 11 digits, start with 1, and have a second character from
            // the bracketed set.
            Pattern p = Pattern.compile("^[1][3,4,5,8][0-9]{9}$"); // 验证手机号
            Matcher m = p.matcher(str);
            isMobileNo = m.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMobileNo;
    }

    /**
     * 检测username是否合规
     *
     * @param account
     * @return -- 0 合法用户名 -- 1 用户名长度不足４或大于１６位 -- 2 用户名包含除中文、英文字母、数字和下划线以外的字符
     */
    public static byte isValidAccount(String account) {
        byte _bReturnValue = 0;
        String chinese = "[\u0391-\uFFE5]";
        String expr = "^[A-Za-z0-9_]+$";

        // Length is counted in chars. Lengths from 4 to 16 inclusive go on to the per-character
        // check.
        if (account.length() < 4 || account.length() > 16) {
            _bReturnValue = 1;
        } else {
            for (int i = 0; i < account.length(); i++) {
                // Each character is tested on its own against the range pattern and the ASCII
                // letter, digit and underscore pattern. The first character matching neither
                // returns 2. For example, "ab-c" has length 4 and fails at '-', so it returns 2.
                String temp = account.substring(i, i + 1);
                if (temp.matches(chinese) || temp.matches(expr))
                    continue;
                else {
                    _bReturnValue = 2;
                    break;
                }
            }
        }

        return _bReturnValue;
    }

    /**
     * 转换文件大小
     *
     * @param fileS
     * @return
     */
    public static String FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#0.0");
        String fileSizeString = "";
        // The thresholds are powers of 1024 and the output keeps one decimal place. For example,
        // 1536 gives 1.5K and 500 gives 500.0B.
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * 取得文件大小
     *
     * @param f
     * @return
     * @throws Exception
     */
    public static long getFileSize(File f) throws Exception {
        long size = 0;
        // listFiles() returns null for a plain file (its own length) or an unreadable directory (0).
        File flist[] = f.listFiles();
        if (flist == null) {
            return f.isFile() ? f.length() : size;
        }
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                // Subdirectories are summed recursively. Only file lengths add to the total, not
                // directories themselves.
                size = size + getFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }
}
