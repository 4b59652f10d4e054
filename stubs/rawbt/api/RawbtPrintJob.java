/*
 * Stand-in for the print service app's SDK (package ru.a402d.rawbtprinter), its maker's and not
 * served by any registry here: written from AutoPrintService's calls alone.
 */
package rawbt.api;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import rawbt.api.command.CommandParcelable;

/** A print job: its id, handed back in the callbacks, and the files to print, in order. */
public class RawbtPrintJob {
    private String idJob;
    private final List<CommandParcelable> commands = new ArrayList<>();

    public void setIdJob(String idJob) {
        this.idJob = idJob;
    }

    public void add(CommandParcelable command) {
        commands.add(command);
    }

    /** The job as JSON, the form it crosses to the print service app in. */
    public String GSON() {
        return new Gson().toJson(this);
    }
}
