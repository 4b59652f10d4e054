/*
 * Stand-in for the print service app's SDK (package ru.a402d.rawbtprinter), its maker's and not
 * served by any registry here: written from AutoPrintService's calls alone.
 */
package rawbt.api;

import android.content.Intent;

public class RawbtApiHelper {
    public static final String SERVICE_PACKAGE = "ru.a402d.rawbtprinter";

    /** An intent for binding the print service of the print service app, named by package. */
    public static Intent createExplicitIntent() {
        Intent intent = new Intent(rawbt.sdk.IRawBtPrintService.DESCRIPTOR);
        intent.setPackage(SERVICE_PACKAGE);
        return intent;
    }
}
