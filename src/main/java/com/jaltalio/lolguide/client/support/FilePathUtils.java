package com.jaltalio.lolguide.client.support;

/**
 * General file name and file path manipulation utilities.
 */
public class FilePathUtils {

    /**
     * The extension separator, as a string.
     */
    public static final String EXTENSION_SEPARATOR        = Character
                                                                  .toString('.');

    /**
     * Returns the text after the last dot, or "" when there is no dot or a separator follows it.
     * "a/b.c" gives "c", "a.b/c" gives "", and null gives null.
     */
    public static String getExtension(String filename) {
        if (filename == null) {
            return null;
        }
        int index = indexOfExtension(filename);
        if (index == -1) {
            return "";
        } else {
            return filename.substring(index + 1);
        }
    }

    /**
     * Gets the name minus the path from a full filename.
     * <p/>
     * This method will handle a file in either Unix or Windows format. The text after the last
     * forward or backslash is returned.
     * <p/>
     * <pre>
     * a/b/c.txt --&gt; c.txt
     * a.txt     --&gt; a.txt
     * a/b/c     --&gt; c
     * a/b/c/    --&gt; ""
     * </pre>
     * <p/>
     * The output will be the same irrespective of the machine that the code is running on.
     *
     * @param filename the filename to query, null returns null
     * @return the name of the file without the path
     */
    public static String getFileName(String filename) {
        if (filename == null) {
            return null;
        }
        int index = indexOfLastSeparator(filename);
        // With no separator, index is -1, so the whole string is returned.
        return filename.substring(index + 1);
    }

    /**
     * Returns the index of the last extension separator character, which is a dot.
     * <p/>
     * This method also checks that there is no directory separator after the last dot. To do this
     * it uses {@link #indexOfLastSeparator(String)} which will handle a file in either Unix or
     * Windows format.
     * <p/>
     * The output will be the same irrespective of the machine that the code is running on.
     *
     * @param filename the filename to find the last path separator in, null returns -1
     * @return the index of the last separator character, or -1 if there is no such character
     */
    public static int indexOfExtension(String filename) {
        if (filename == null) {
            return -1;
        }
        int extensionPos = filename.lastIndexOf('.');
        int lastSeparator = indexOfLastSeparator(filename);
        // A dot before the last separator belongs to a directory name, so there is no extension.
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    /**
     * Returns the index of the last directory separator character.
     * <p/>
     * This method will handle a file in either Unix or Windows format. The position of the last
     * forward or backslash is returned.
     * <p/>
     * The output will be the same irrespective of the machine that the code is running on.
     *
     * @param filename the filename to find the last path separator in, null returns -1
     * @return the index of the last separator character, or -1 if there is no such character
     */
    public static int indexOfLastSeparator(String filename) {
        if (filename == null) {
            return -1;
        }
        int lastUnixPos = filename.lastIndexOf('/');
        int lastWindowsPos = filename.lastIndexOf('\\');
        // Whichever separator kind comes later wins: "a\\b/c" gives 3. The result is -1 when
        // neither occurs.
        return Math.max(lastUnixPos, lastWindowsPos);
    }

    /**
     * Gets the base name, minus the full path and extension, from a full filename.
     * <p/>
     * This method will handle a file in either Unix or Windows format. The text after the last
     * forward or backslash and before the last dot is returned.
     * <p/>
     * <pre>
     * a/b/c.txt --&gt; c
     * a.txt     --&gt; a
     * a/b/c     --&gt; c
     * a/b/c/    --&gt; ""
     * </pre>
     * <p/>
     * The output will be the same irrespective of the machine that the code is running on.
     *
     * @param filename the filename to query, null returns null
     * @return the name of the file without the path, or an empty string if none exists
     */
    public static String getBaseName(String filename) {
        return removeExtension(getFileName(filename));
    }

    /**
     * Removes the extension from a filename.
     * <p/>
     * This method returns the textual part of the filename before the last dot. There must be no
     * directory separator after the dot. <pre>
     * foo.txt    --&gt; foo
     * a\b\c.jpg  --&gt; a\b\c
     * a\b\c      --&gt; a\b\c
     * a.b\c      --&gt; a.b\c
     * </pre>
     * <p/>
     * The output will be the same irrespective of the machine that the code is running on.
     *
     * @param filename the filename to query, null returns null
     * @return the filename minus the extension
     */
    public static String removeExtension(String filename) {
        if (filename == null) {
            return null;
        }
        int index = indexOfExtension(filename);
        if (index == -1) {
            return filename;
        } else {
            return filename.substring(0, index);
        }
    }

    public static String getFullPath(String filename) {
        return doGetFullPath(filename, true);
    }

    /**
     * Returns only the directory part. "a/b/c.txt" gives "a/b/", "c.txt" gives "", "/c.txt" gives
     * "/", and an invalid prefix gives null.
     */
    private static String doGetFullPath(String filename, boolean keepSeparator) {
        if (filename == null) {
            return null;
        }

        int prefix = getPrefixLength(filename);
        if (prefix < 0) {
            return null;
        }

        // The whole string is prefix, as with "~" or "C:". getPrefix then returns "~/" or "C:".
        if (prefix >= filename.length()) {
            if (keepSeparator) {
                return getPrefix(filename); // add a separator
            } else {
                return filename;
            }
        }

        int end = indexOfLastSeparator(filename);
        if (end < 0) {
            // With no separator only the prefix is kept: "C:x" gives "C:" and a plain name gives
            // "".
            return filename.substring(0, prefix);
        }

        end = keepSeparator ? end + 1 : end;
        // This happens only when keepSeparator is false and the sole separator is at 0. It keeps
        // "/" instead of returning "".
        if (end == 0) {
            end++;
        }
        return filename.substring(0, end);
    }

    /**
     * Returns the length of the filename prefix, such as <code>C:/</code> or <code>~/</code>. <p/>
     * This method will handle a file in either Unix or Windows format. <p/> The prefix length
     * includes the first forward slash following the prefix if one exists.
     *
     * @param filename the filename to find the prefix of, null returns -1
     * @return the length of the prefix, -1 if invalid or null
     */
    public static int getPrefixLength(String filename) {
        if (filename == null) {
            return -1;
        }
        int len = filename.length();
        if (len == 0) {
            return 0;
        }
        char ch0 = filename.charAt(0);
        // A leading colon makes the name invalid.
        if (ch0 == ':') {
            return -1;
        }
        if (len == 1) {
            if (ch0 == '~') {
                return 2; // return a length greater than the input
            }
            return isSeparator(ch0) ? 1 : 0;
        } else {
            if (ch0 == '~') {
                int posUnix = filename.indexOf('/', 1);
                int posWin = filename.indexOf('\\', 1);
                if (posUnix == -1 && posWin == -1) {
                    return len + 1; // return a length greater than the input
                }
                // When only one separator kind occurs, both variables take its index so min
                // ignores the missing -1. "~user/x" gives 6.
                posUnix = posUnix == -1 ? posWin : posUnix;
                posWin = posWin == -1 ? posUnix : posWin;
                return Math.min(posUnix, posWin) + 1;
            }
            char ch1 = filename.charAt(1);
            if (ch1 == ':') {
                ch0 = Character.toUpperCase(ch0);
                if (ch0 >= 'A' && ch0 <= 'Z') {
                    // Drive letters: "C:" and "C:x" give 2 and "C:/x" gives 3. A non-letter before
                    // the colon is invalid.
                    if (len == 2 || !isSeparator(filename.charAt(2))) {
                        return 2;
                    }
                    return 3;
                }
                return -1;

            } else if (isSeparator(ch0) && isSeparator(ch1)) {
                int posUnix = filename.indexOf('/', 2);
                int posWin = filename.indexOf('\\', 2);
                // UNC form: "//server/x" gives 9. A name with no further separator, or a third
                // leading separator, is invalid.
                if ((posUnix == -1 && posWin == -1) || posUnix == 2 || posWin == 2) {
                    return -1;
                }
                posUnix = posUnix == -1 ? posWin : posUnix;
                posWin = posWin == -1 ? posUnix : posWin;
                return Math.min(posUnix, posWin) + 1;
            } else {
                // A plain relative name has prefix 0 and a rooted one has prefix 1.
                return isSeparator(ch0) ? 1 : 0;
            }
        }
    }

    public static String getPrefix(String filename) {
        String separator = "/";
        if (filename == null) {
            return null;
        }
        int prefix = getPrefixLength(filename);
        if (prefix < 0) {
            return null;
        }
        // Only "~" forms with no separator report more than the length, so "~user" gives "~user/".
        if (prefix > filename.length()) {
            return filename + separator; // greater than length, so the separator is added
        }
        // Returns only the prefix: "C:/dir/f" gives "C:/" and a relative name gives "".
        return filename.substring(0, prefix); // includes separator
    }

    /**
     * <p/>
     * Checks if the character is a separator.
     * </p>
     *
     * @param ch the character to check
     * @return true if it is a separator character
     */
    private static boolean isSeparator(char ch) {
        return ch == '/' || ch == '\\';
    }
}
