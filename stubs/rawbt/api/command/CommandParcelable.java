/*
 * Stand-in for the print service app's SDK (package ru.a402d.rawbtprinter), its maker's and not
 * served by any registry here: written from AutoPrintService's calls alone.
 */
package rawbt.api.command;

import android.net.Uri;

import rawbt.api.Constant;

/** One file of a print job: a URI the print service app may read, and what it holds. */
public class CommandParcelable {
    private final String uri;
    private final Constant.RAWBT_CONTENT_TYPE type;

    public CommandParcelable(Uri uri, Constant.RAWBT_CONTENT_TYPE type) {
        this.uri = uri.toString();
        this.type = type;
    }
}
