/*
 * Holds a list of HelpDetail entries behind a plain getter and setter that neither copy nor check
 * it.
 */
package com.drameren.model;

import java.util.List;

public class Help {
    List<HelpDetail> helpdetail;

    public List<HelpDetail> getHelpdetail() {
        return helpdetail;
    }

    public void setHelpdetail(List<HelpDetail> helpdetail) {
        this.helpdetail = helpdetail;
    }
}
