/*
 * Stand-in for the print service app's SDK (package ru.a402d.rawbtprinter), its maker's and not
 * served by any registry here: written from AutoPrintService's calls alone.
 */
package rawbt.api;

public class Constant {
    /** What a print job's file holds, so the print service app knows how to render it. */
    public enum RAWBT_CONTENT_TYPE { TEXT, PDF, IMAGE, PRN }
}
