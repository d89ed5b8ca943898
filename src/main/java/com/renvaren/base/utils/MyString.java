/*
 * Static helpers for text and files: splitting and counting pieces around a separator, emptiness
 * checks, hashing to a hex digest, HTML escaping, line-break replacement, saving and reading text
 * files, and deleting directory trees. The class has no fields, so calls share no state and need
 * no order. MD5Encode hands its input to one of the two Encode overloads. saveFile, readFile and
 * the file form of MD5Encode release their streams through closeQuietly.
 */
package com.renvaren.base.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class MyString {

    /**
     * 切割字符串
     *
     * @param nullString
     * @param symbol
     * @return
     */
    public static String[] SplitByStringBuilder(String nullString, String symbol) {
        // Null or empty text or separator gives null, not an array.
        if (nullString == null || symbol == null || nullString.equals("") || symbol.equals(""))
            return null;
        int symbol_i, num = 1, symbol_s = symbol.length();
        // 记录开始位置
        int old_i = -1 - symbol_s;
        // 字符串总长度
        int sum_s = nullString.length();
        // 找到第一个的位置，用于开始陪面
        int string_i = 0;
        // Counts runs of the separator. num starts at 1 and grows only for a match that does not
        // begin right where the previous one ended. old_i starts at -1 - symbol_s, so the first
        // match always counts. For "a,,b" with ",", the matches at 1 and 2 give num 2.
        for (; (symbol_i = nullString.indexOf(symbol, string_i)) != -1; string_i = symbol_i + 1, old_i = symbol_i) {// 遍历查找要分割字符串的个数
            if (old_i + symbol_s != symbol_i)// 如果旧的位置加上旧的长度（开头位置）不等于移动后的新位置的话
                num++;// 可以说明，它是一个中间的位置，应该加一个参数为一个
        }
        // 删除表现
        StringBuilder string_buffer = new StringBuilder(nullString);
        // 开头有要滤掉的字符（筛选的标识符）
        if (string_buffer.indexOf(symbol) == 0) {
            // 删除前面的一个此表现的字符
            string_buffer.delete(0, symbol_s);
            // 缩小容量
            string_buffer.trimToSize();
            // 更新长度
            sum_s = string_buffer.length();
            // 数组容量减少
            num--;
        }
        // 尾部有要删除的字符
        if (string_buffer.lastIndexOf(symbol) != -1 && string_buffer.lastIndexOf(symbol) + symbol_s == sum_s) {
            // 最后的位置开始到结尾全删除
            string_buffer.delete(sum_s - symbol_s, sum_s);
            // 减少容易
            string_buffer.trimToSize();
            // 更新长度
            sum_s = string_buffer.length();
            // 数组容量减少
            num--;
        }
        // 定义返回数据的数组
        String[] strArray = new String[num];
        // A match at position 0 is a leftover separator from a run, so it is deleted without
        // storing a piece and runs never make empty pieces. For "a,,b", "a" is stored, ",b" loses
        // its separator, and "b" is left for the step after the loop.
        for (string_i = 0; (symbol_i = string_buffer.indexOf(symbol)) != -1; ) {// 开始
            if (symbol_i != 0) {// 剔除开头的一个标识符
                strArray[string_i] = string_buffer.substring(0, symbol_i);// 取指定长度的字符串
                string_i++;
            }
            string_buffer.delete(0, symbol_i + symbol_s);// 删除指定长度的字符串
            string_buffer.trimToSize();// 压缩容量
            sum_s = string_buffer.length();// 获取最新的总容量
        }
        // Text after the last separator is still in the buffer; it is stored only while a slot is
        // left.
        if (string_i != num) {// 如果最后遗漏的最后一个没有分割出来的话
            strArray[string_i] = string_buffer.toString();// 就把他加到最后一个位置
        }
        return strArray;// 传递数据
    }

    /**
     * 获取要显示的字符
     *
     * @param str 原始字符串
     * @param return_maxlenth 显示字符的小度
     * @return 字符串
     */
    public static String getSubString(String str, int return_maxlenth) {
        // A negative limit counts as its absolute value. Longer text is cut and gets "...", so
        // "abcdef" with 3 or -3 gives "abc...".
        if (str == null) {
            return "";
        } else if (str.length() <= Math.abs(return_maxlenth)) {
            return str;
        } else {
            return str.substring(0, Math.abs(return_maxlenth)) + "...";
        }
    }

    public static boolean isEmptyNoNull(String tString) {
        // Besides null and empty, the literal text "null" in any letter case counts as empty.
        return tString == null || tString.length() == 0 || tString.equalsIgnoreCase("null");
    }

    public static boolean isEmptyOrNoNull(String... strings) {
        // A null or zero-length argument array counts as empty; otherwise the result is true as
        // soon as any element is empty.
        if (strings == null || strings.length == 0)
            return true;
        for (String string : strings) {
            if (isEmptyNoNull(string))
                return true;
        }
        return false;
    }

    public static boolean isEmptyAndNoNull(String... strings) {
        // Starts true and ANDs in each element, so the result is true only when every element is
        // empty; a null or zero-length array also gives true.
        boolean is_null = true;
        if (strings != null && strings.length != 0) {
            for (String string : strings) {
                is_null &= isEmptyNoNull(string);
            }
        }
        return is_null;
    }

    /**
     * Unlike isEmptyNoNull, the text "null" is not empty here.
     */
    public static boolean isEmpty(String tString) {
        return tString == null || tString.length() == 0;
    }

    public static boolean isEmptyOr(String... strings) {
        if (strings == null || strings.length == 0)
            return true;
        for (String string : strings) {
            if (isEmpty((string)))
                return true;
        }
        return false;
    }

    public static boolean isEmptyAnd(String... strings) {
        boolean is_null = true;
        if (strings != null && strings.length != 0) {
            for (String string : strings) {
                is_null &= isEmpty(string);
            }
        }
        return is_null;
    }

    /**
     * Reads the stream to its end in 8192-byte chunks but does not close it, so the caller owns
     * it. Any failure, including an unknown algorithm name, is printed and gives an empty string.
     */
    public static String Encode(InputStream is, String Algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(Algorithm);
            byte[] buffer = new byte[8192];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] array = digest.digest();
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < array.length; i++) {
                /**
                 * 因为Java 中 byte是8 位有符号的数值，表示范围时-128 到 127；
                 * 而手机电脑中1 个字节是8 位无符号数，表示范围是0~255；
                 * 因此，要转成16 进制的无符号字节型数据时，必须将Java 中的byte先转型成int。
                 * 这个转型动作的越进制如下：在内存中表现为8 位的二进制，转成int 型表现为32 位的二进制，
                 * 前面的24 个高位全部补1，而后面的8 位低位则保持原样。而后，如果想把这个int強行型数据的高24 位忽略，就要借用到“&”这个运算符号了。
                 * 举个例子：把byte 类型的1110 1010 便成int 时，结果为1111 1111 1111 1111 1111 1111 1110 1010，
                 * 此时，在跟0x000000FF（0 后面有6 个F）进行“&”运算结果就可以得到0x000000EA
                 */

                int b = array[i] & 0xFF;
                // Pads values below 16 so each byte takes two lowercase digits: byte 0x0A gives b
                // = 10, and "0" plus "a" is appended.
                if (b < 0x10) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(b));
            }
            return hexValue.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The stream is closed in the finally block whether hashing succeeds or not; a missing file
     * gives an empty string.
     */
    public static String MD5Encode(File file) {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            return Encode(is, "MD5");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
        }
        return "";
    }

    public static String MD5Encode(String str) {
        return Encode(str, "MD5");
    }

    /**
     * getBytes uses the platform default charset, so non-ASCII text can hash differently on
     * platforms with different defaults. A null str fails inside the try and yields an empty
     * string.
     */
    private static String Encode(String str, String Algorithm) {
        // 加密后的字符串
        String md5String = "";
        try {
            // 提供信息摘要算法的功能
            MessageDigest md = MessageDigest.getInstance(Algorithm);
            // 使用指定的字节更新摘要
            md.update(str.getBytes());
            // 通过执行诸如填充之类的最终操作完成哈希计算。调用此方法后将重置摘要
            byte[] digest = md.digest();
            // 创建具有指定字符序列的字符串缓冲区
            StringBuffer hexString = new StringBuffer();
            // 遍历哈希字节
            for (int i = 0; i < digest.length; i++) {
                // 将信息转换为16进制字符串
                String hex = Integer.toHexString(0xFF & digest[i]);
                // 如果是一位的话，补0
                if (hex.length() == 1)
                    hexString.append('0');
                hexString.append(hex);
            }
            // 返回加密后的字符串
            md5String = hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5String;
    }

    public static String decodeHttp(String decodeString) {
        try {
            // Maps each char back to one ISO-8859-1 byte and decodes those bytes as UTF-8, which
            // restores UTF-8 text that was read as Latin-1. Any exception, null included, returns
            // the argument unchanged.
            return new String(decodeString.getBytes("iso-8859-1"), "utf-8");
        } catch (Exception e) {
            return decodeString;
        }
    }

    public static String replaceAll_sqlToHtml(String String_) {
        // Ampersands go first; if they were escaped later, the "&" in the "&lt;" made for "<"
        // would become "&amp;lt;". None of these patterns holds a regex metacharacter, so each
        // replaceAll replaces literal text.
        return isEmpty(String_) ? "" : String_.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
                .replaceAll("\"", "&quot;");
    }

    public static String replaceAll_HtmlToSql(String String_) {
        // "&amp;" must be replaced last, so that "&amp;lt;" becomes "&lt;" and not "<".
        return isEmpty(String_) ? "" : String_.replaceAll("&quot;", "\"").replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                .replaceAll("&amp;", "&");
    }

    public static String replaceAllWrapToSpace(String String_) {
        // "\r\n" must be replaced before the single chars so it becomes one space; a lone "\r" is
        // removed, not spaced. For "a\r\nb\rc\nd" the result is "a bc d".
        return isEmpty(String_) ? "" : String_.replaceAll("\r\n", " ").replaceAll("\r", "").replaceAll("\n", " ");
    }

    /**
     * 替换字符为空格
     *
     * @param String_ 原始字符串
     * @param regex 要替换的字符，是一个正则表达式
     * @return 替换后的字符串
     */
    public static String replaceAllToSpace(String String_, String regex) {
        // If either the text or the pattern is null or empty, the result is empty, even for
        // non-empty text.
        return (isEmpty(String_) || isEmpty(regex)) ? "" : String_.replaceAll(regex, " ");
    }

    /**
     * Overwrites the file in the platform default charset after creating missing parent
     * directories. Any exception, such as a null string or a path that cannot be opened, is
     * printed and gives false.
     */
    public static boolean saveFile(String string, String path) {
        FileOutputStream fos = null;
        try {
            File f = new File(path);
            File ff = f.getParentFile();
            if (ff != null)
                ff.mkdirs();
            fos = new FileOutputStream(f);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
            BufferedWriter bw = new BufferedWriter(outputStreamWriter);
            bw.write(string);
            bw.flush();
            // Closing the writer also closes fos. The finally block closes fos again so the stream
            // is released when an exception skipped this line.
            bw.close();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(fos);
        }

        return true;
    }

    /**
     * 从文件中读取数据
     *
     * @param path
     * @return
     */
    public static String readFile(String path) {
        // Lines are joined with "\n" in the platform default charset, so "\r\n" endings come back
        // as "\n" and a final line break is dropped.
        FileInputStream fis = null;
        try {
            File f = new File(path);

            fis = new FileInputStream(f);
            InputStreamReader inputStreamReader = new InputStreamReader(fis);
            BufferedReader bw = new BufferedReader(inputStreamReader);
            String str;
            StringBuilder sb = new StringBuilder();
            while ((str = bw.readLine()) != null) {
                sb.append(str + "\n");
            }
            bw.close();
            // Removes the "\n" added after the last line. For an empty file the builder is empty,
            // deleteCharAt(-1) throws, and the catch returns "".
            sb.deleteCharAt(sb.length() - 1);

            return sb.toString();
        } catch (Exception e) {
            return "";
        } finally {
            closeQuietly(fis);
        }
    }

    /**
     * Ignores null so callers can pass a stream that never opened. A close IOException is printed
     * instead of being thrown from the caller's finally block.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes depth first, children before their directory. A path that does not exist counts as
     * deleted.
     */
    public static final boolean DeleteFile(File dir) {
        if (!dir.exists())
            return true;
        if (dir.isFile()) {
            return dir.delete();
        } else if (dir.isDirectory()) {
            File[] temp = dir.listFiles();
            // A null listing or an empty directory goes straight to deleting the directory itself.
            if (temp == null || temp.length == 0) {
                return dir.delete();
            }
            for (File file : temp) {
                // The first child that cannot be deleted stops the walk with false, leaving later
                // siblings and this directory in place.
                if (!DeleteFile(file))
                    return false;
            }
            return dir.delete();
        } else {
            // Reached for a path that exists but is neither a plain file nor a directory.
            System.err.println("MSDYUtils.Java.io.File.DeleteFile() in else is err and 'return false'!");
            return false;
        }
    }

    /**
     * 查找子串的个数方法1
     *
     * @param string
     * @param findstring
     * @return -1表是传递过来的数据空位或非法
     */
    public static int IntAndString(String string, String findstring) {
        if (string == null || findstring == null || string.equals("") || findstring.equals(""))
            return -1;
        int pan = 0, size = 0;
        // The search resumes one char past each match, so overlapping matches count: "aaa" with
        // "aa" matches at 0 and 1 and gives 2.
        while ((pan = string.indexOf(findstring, pan)) != -1) {
            pan++;
            size++;
        }
        return size;
    }

    /**
     * 查找子串的个数方法2
     *
     * @param string
     * @param findstring
     * @return -1表是传递过来的数据空位或非法
     */
    public static int IntAndString2(String string, String findstring) {
        if (string == null || findstring == null || string.equals("") || findstring.equals(""))
            return -1;
        int size = 0, pan = 0, findstring_length = findstring.length();
        int tzl = -1 - findstring_length;
        // Counts runs of matches. tzl holds the last match start, and a match beginning exactly
        // tzl + length after it continues the run. For "a,,b,c" with ",", the matches at 1, 2 and
        // 4 give 2.
        while (string.indexOf(findstring, pan) != -1) {
            if (tzl + findstring_length != string.indexOf(findstring, pan))
                size++;
            tzl = string.indexOf(findstring, pan);
            pan = string.indexOf(findstring, pan) + 1;
        }
        return size;
    }

    /**
     * 查找子串（非连续的）的个数方法3，该方法处理了开头和结果有label
     *
     * @param string
     * @param findstring
     * @return -1表是传递过来的数据空位或非法
     */
    public static int IntAndString3(String string, String findstring) {
        if (string == null || findstring == null || string.equals("") || findstring.equals(""))
            return -1;
        int size = 0, findstring_length = findstring.length();
        int tzl = -1 - findstring_length;
        // Starting at 1 and adding one per run gives the piece count. A separator at the start or
        // at the end removes one each. ",a,b," has 3 runs, which gives 4 and then 2, matching "a"
        // and "b".
        size = 1;
        int pan = 0, pan2 = string.length();
        while (string.indexOf(findstring, pan) != -1) {
            if (tzl + findstring_length != string.indexOf(findstring, pan))
                size++;
            tzl = string.indexOf(findstring, pan);
            pan = string.indexOf(findstring, pan) + 1;
        }
        if (string.indexOf(findstring) == 0)
            size--;
        if (string.lastIndexOf(findstring) + findstring_length == pan2)
            size--;
        return size;
    }

    /**
     * 根据标识符分割为数组
     *
     * @param string
     * @param symbol
     * @return
     */
    public static String[] SplitByString(String string, String symbol) {
        if (string == null || symbol == null || string.equals("") || symbol.equals(""))
            return null;
        int old_i = 0, old_pan = 0;
        int symbol_length = symbol.length();
        // The count skips a whole separator each time, and one slot is added if text follows the
        // last one. Empty pieces are kept except after a trailing separator: ",a," gives "" and
        // "a", and "a,,b" gives "a", "", "b".
        while (string.indexOf(symbol, old_pan) != -1) {
            old_pan = string.indexOf(symbol, old_pan) + symbol_length;
            old_i++;
        }
        if (old_pan < string.length())
            old_i++;
        String new_string[] = new String[old_i];
        old_i = old_pan = 0;
        while (string.indexOf(symbol, old_pan) != -1) {
            int zong = string.indexOf(symbol, old_pan);
            new_string[old_i] = string.substring(old_pan, zong);
            old_i++;
            old_pan = zong + symbol_length;
        }
        // With no separator at all, the whole string becomes the single piece here.
        if (old_i != new_string.length)
            new_string[old_i] = string.substring(old_pan);
        return new_string;
    }

    /**
     * 根据标识符分割为数组
     *
     * @param string
     * @param symbol
     * @return
     */
    public static String[] SplitByStringBuffer(String string, String symbol) {
        // Uses the same steps as SplitByStringBuilder, but null or empty arguments give a
        // one-element array holding an empty string instead of null.
        if (string == null || symbol == null || string.equals("") || symbol.equals(""))
            return new String[] {
                ""
            };
        int symbol_i, num = 1, symbol_s = symbol.length();
        int old_i = -1 - symbol_s;
        int sum_s = string.length();
        int string_i = 0;
        while ((symbol_i = string.indexOf(symbol, string_i)) != -1) {
            if (old_i + symbol_s != symbol_i)
                num++;
            old_i = symbol_i;
            string_i = symbol_i + 1;
        }
        StringBuffer string_buffer = new StringBuffer(string);
        if (string_buffer.indexOf(symbol) == 0) {
            string_buffer.delete(0, symbol_s);
            string_buffer.trimToSize();
            sum_s = string_buffer.length();
            num--;
        }
        if (string_buffer.lastIndexOf(symbol) != -1 && string_buffer.lastIndexOf(symbol) + symbol_s == sum_s) {
            string_buffer.delete(sum_s - symbol_s, sum_s);
            string_buffer.trimToSize();
            sum_s = string_buffer.length();
            num--;
        }
        String strArray[] = new String[num];
        for (string_i = 0; (symbol_i = string_buffer.indexOf(symbol)) != -1;) {
            if (symbol_i != 0) {
                strArray[string_i] = string_buffer.substring(0, symbol_i);
                string_i++;
            }
            string_buffer.delete(0, symbol_i + symbol_s);
            string_buffer.trimToSize();
            sum_s = string_buffer.length();
        }
        if (string_i != strArray.length)
            strArray[string_i] = string_buffer.toString();
        return strArray;
    }

    /**
     * 根据每个字符串为数组
     *
     * @param string
     * @param new_string_num
     * @return
     */
    public static String[] SplitByCount(String string, int new_string_num) {
        if (isEmpty(string))
            return null;
        // A chunk size below 1 becomes 1, which also keeps the division and remainder below from
        // dividing by zero.
        new_string_num = (new_string_num < 1) ? 1 : new_string_num;
        int quotient = string.length() / new_string_num, the = string.length() % new_string_num;
        int old_i = 0;
        // One slot per full chunk plus one for a shorter tail. "abcdefg" with 3 gives quotient 2
        // and remainder 1, so "abc", "def", "g"; "ab" with 3 gives one slot.
        String new_string[] = new String[quotient + ((the == 0) ? 0 : 1)];
        for (old_i = 0; old_i < new_string.length - 1; old_i++) {
            int new_i = old_i + 1;
            new_string[old_i] = string.substring(new_string_num * old_i, new_string_num * new_i);
        }
        new_string[new_string.length - 1] = string.substring(new_string_num * (new_string.length - 1));
        return new_string;
    }

    /**
     * Adds the separator only between elements. A null or empty separator joins them directly, and
     * a null or empty array gives null.
     */
    public static String concatArray(String[] array, String symbol) {
        if (array == null || array.length == 0) {
            return null;
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < array.length; i++) {
                stringBuilder.append(array[i]);
                if (!isEmpty(symbol) && i != array.length - 1) {
                    stringBuilder.append(symbol);
                }
            }
            return stringBuilder.toString();
        }
    }

    /**
     * 连接数组
     *
     * @param StringArray
     * @param symbol
     * @return
     */
    @Deprecated
    public static String getString(String[] StringArray, String symbol) {
        if (StringArray == null) {
            return null;
        }
        if (symbol == null) {
            symbol = "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String string : StringArray) {
            // Puts the separator before every element and deletes the first one afterwards. An
            // empty array therefore gives "", not null.
            stringBuilder.append(symbol);
            stringBuilder.append(string);
        }
        stringBuilder.delete(0, symbol.length());
        return stringBuilder.toString();
    }

    /**
     * 根据字符串的特殊标识符分割为数组
     *
     * @param all_string : 总字符串
     * @param symbol : 分割的标识符
     * @return
     */
    public static String[] SplitByList(String all_string, String symbol) {
        if (all_string == null || symbol == null || all_string.equals("") || symbol.equals(""))
            return new String[] {
                ""
            };
        ArrayList<String> list = new ArrayList<String>();
        int pan = -1, index, z = symbol.length();
        // pan is pre-incremented in the search, so setting it to index + z - 1 restarts right
        // after the separator. Only index > pan stores a piece, so leading or adjacent separators
        // give no empty pieces: "a,,b," gives "a" and "b".
        while ((index = all_string.indexOf(symbol, ++pan)) > -1) {
            if (index > pan) {
                list.add(all_string.substring(pan, index));
            }
            // The failed search that ends the loop still increments pan, leaving it just past the
            // last separator, or at 0 when there was none.
            pan = index + z - 1;
        }
        // Text after the last symbol, or the whole input when there is no symbol, is the last piece.
        if (pan < all_string.length()) {
            list.add(all_string.substring(pan));
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * 根据符号进行分割，忽略掉只有空格的片段
     *
     * @param all_string : 总的字符串
     * @param symbol : 分割的符合
     * @return
     */
    public static String[] splitQQ(String all_string, String symbol) {
        if (all_string == null || symbol == null || all_string.equals("") || symbol.equals(""))
            return new String[] {
                ""
            };
        ArrayList<String> list = new ArrayList<String>();
        int pan = -1, index, z = symbol.length();
        while ((index = all_string.indexOf(symbol, ++pan)) > -1) {
            if (index > pan) {
                String string = all_string.substring(pan, index);
                // Drops a piece made only of space chars. Tabs count as text, and kept pieces are
                // not trimmed, so "a, ,b" gives "a" and "b", while " a" stays " a".
                if (!string.replaceAll(" ", "").equals(""))
                    list.add(string);
            }
            pan = index + z - 1;
        }
        if (pan < all_string.length()) {
            String string = all_string.substring(pan);
            if (!string.replaceAll(" ", "").equals(""))
                list.add(string);
        }
        return list.toArray(new String[list.size()]);
    }
}
