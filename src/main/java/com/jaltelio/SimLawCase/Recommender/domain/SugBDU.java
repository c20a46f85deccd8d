/*
 * Carries one suggestion as a pair of strings, a type and a content, with bean accessors and a
 * toString that prints both.
 */
package com.jaltelio.SimLawCase.Recommender.domain;

public class SugBDU {

    private String sugtype;
    private String sugcontent;

    public SugBDU() {
        super();
    }
    public SugBDU(String sugtype, String sugcontent) {
        super();
        this.sugtype = sugtype;
        this.sugcontent = sugcontent;
    }
    public String getSugtype() {
        return sugtype;
    }
    public void setSugtype(String sugtype) {
        this.sugtype = sugtype;
    }
    public String getSugcontent() {
        return sugcontent;
    }
    public void setSugcontent(String sugcontent) {
        this.sugcontent = sugcontent;
    }
    @Override
    public String toString() {
        // A null field prints as the text null, because string concatenation converts it, e.g.
        // [sugtype=null,sugcontent=x].
        return "[sugtype=" + sugtype + ",sugcontent=" + sugcontent + "]";
    }

}
