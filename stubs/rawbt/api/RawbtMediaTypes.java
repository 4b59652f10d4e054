/*
 * Stand-in for the print service app's SDK (package ru.a402d.rawbtprinter), its maker's and not
 * served by any registry here: written from AutoPrintService's calls alone.
 */
package rawbt.api;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;

public class RawbtMediaTypes {
    /** From the MIME type when given, else from the extension of the URI's file name. */
    public static Constant.RAWBT_CONTENT_TYPE detectContentType(Context context, Uri uri, String mimeType) {
        String mime = mimeType == null ? "" : mimeType;
        String name = String.valueOf(uri.getLastPathSegment()).toLowerCase(Locale.ROOT);
        if (mime.equals("application/pdf") || name.endsWith(".pdf")) {
            return Constant.RAWBT_CONTENT_TYPE.PDF;
        }
        if (mime.startsWith("image/") || name.matches(".*\\.(png|jpe?g|webp)")) {
            return Constant.RAWBT_CONTENT_TYPE.IMAGE;
        }
        if (mime.startsWith("text/") || name.endsWith(".txt")) {
            return Constant.RAWBT_CONTENT_TYPE.TEXT;
        }
        return Constant.RAWBT_CONTENT_TYPE.PRN;
    }
}
