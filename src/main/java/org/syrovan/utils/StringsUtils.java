/*
 * Wraps string resource lookup with a readable fallback and provides null-tolerant emptiness tests
 * and literal substring replacement, of the first match or of every match. The lookups and replace
 * catch and log their exceptions and still return a string.
 */
package org.syrovan.utils;

import android.content.Context;
import android.content.res.Resources;

import org.syrovan.camera.normal.MCActivity;

public class StringsUtils {

    private static final String TAG = StringsUtils.class.getSimpleName();

    /**
     * Both getString overloads share one rule: any exception during lookup, such as an unknown id,
     * is logged and the result falls back to text naming the id, so id 42 gives String Id '42' Not
     * Found.
     */
    public static String getString(MCActivity activity, int id) {
        String str = null;
        try {
            Resources resources = activity.getResources();
            if (resources != null) {
                str = resources.getString(id);
            }
        } catch (Exception e) {
            Logger.debug(TAG, "getString : " + e);
        }
        if (str == null) {
            str = String.format("String Id '%d' Not Found", id);
        }
        return str;
    }

    public static String getString(Context context, int id) {
        String str = null;
        try {
            Resources resources = context.getResources();
            if (resources != null) {
                str = resources.getString(id);
            }
        } catch (Exception e) {
            Logger.debug(TAG, "getString : " + e);
        }
        if (str == null) {
            str = String.format("String Id '%d' Not Found", id);
        }
        return str;
    }

    /**
     * Only null and the zero-length string count as empty, so a string of spaces is not empty;
     * isNotEmpty is the exact negation.
     */
    public static boolean isEmpty(String texte) {
        if (texte == null || "".equals(texte)) {
            return true;
        }
        return false;
    }

    public static boolean isNotEmpty(String texte) {
        if (texte == null || "".equals(texte)) {
            return false;
        }
        return true;
    }

    /**
     * Replaces only the first occurrence: replace("a-b-c", "-", "+") finds position 1, keeps "b-c"
     * as the tail and returns "a+b-c". Null or empty text or search text comes back unchanged, and
     * a null replacement deletes the match.
     */
    public static String replace(String texte, String rechercher, String remplacer) {
        try {
            if (isEmpty(texte) == true) {
                return texte;
                } else if (isEmpty(rechercher) == true) {
                    return texte;
                }
                if (remplacer == null) {
                    remplacer = "";
                }
                int position = texte.indexOf(rechercher);
                if (position >= 0 && position < texte.length()) {
                    String texte2 = "";
                    // When the match ends the string, the tail stays empty, so replace("ab", "b",
                    // "x") gives "ax".
                    if ((position + rechercher.length()) < texte.length()) {
                        texte2 = texte.substring(position + rechercher.length());
                    }
                    if (position > 0) {
                    texte = texte.substring(0, position);
                    texte += remplacer + texte2;
                } else if (position >= 0) {
                    texte = remplacer + texte2;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception :" + e);
        }
        return texte;
    }

    /**
     * Same input rules as replace, but every occurrence is replaced and there is no exception
     * catch.
     */
    public static String replaceAll(String texte, String rechercher, String remplacer) {
        if (isEmpty(texte) == true) {
            return texte;
        } else if (isEmpty(rechercher) == true) {
            return texte;
        }
        if (remplacer == null) {
            remplacer = "";
        }
        int position = texte.indexOf(rechercher);
        while (position >= 0) {
            // replace the occurrence found, then search again after the inserted text
            texte = texte.substring(0, position) + remplacer + texte.substring(position + rechercher.length());
            // Resuming past the inserted text stops a replacement that contains the search text
            // from matching again. replaceAll("aa", "a", "ab") gives "aba", resumes at index 2 to
            // give "abab", then finds nothing from index 4.
            position = texte.indexOf(rechercher, position + remplacer.length());
        }
        return texte;
    }
}
