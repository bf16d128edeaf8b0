/*
 * Plain holder for one article's fields: private Strings plus the int RN, with a getter and setter
 * for each String. Nothing here checks or converts values, so each field holds exactly what its
 * setter was last given, or null if it was never set.
 */
package com.tellavia.app;

/**
 * One article as the news server sends it in "articleList".
 */
public class NewsItem {
    private String ID;
    private String TITLE;
    private String SUBTITLE;
    private String IMAGEURL;
    private String FOCUSIMAGE;
    private String DOCIMAGE;
    private String FROMNAME;
    /**
     * LISTSHOWTIME is held as a String, so any ordering by it is textual.
     */
    private String LISTSHOWTIME;
    private String CONTENTTEXT;
    /**
     * RN has a setter but no getter, so it can be filled but not read back through this class's
     * accessors.
     */
    private int RN;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTITLE() {
        return TITLE;
    }

    public void setTITLE(String TITLE) {
        this.TITLE = TITLE;
    }

    public String getSUBTITLE() {
        return SUBTITLE;
    }

    public void setSUBTITLE(String SUBTITLE) {
        this.SUBTITLE = SUBTITLE;
    }

    public String getIMAGEURL() {
        return IMAGEURL;
    }

    public void setIMAGEURL(String IMAGEURL) {
        this.IMAGEURL = IMAGEURL;
    }

    public String getFOCUSIMAGE() {
        return FOCUSIMAGE;
    }

    public void setFOCUSIMAGE(String FOCUSIMAGE) {
        this.FOCUSIMAGE = FOCUSIMAGE;
    }

    public String getDOCIMAGE() {
        return DOCIMAGE;
    }

    public void setDOCIMAGE(String DOCIMAGE) {
        this.DOCIMAGE = DOCIMAGE;
    }

    public String getFROMNAME() {
        return FROMNAME;
    }

    public void setFROMNAME(String FROMNAME) {
        this.FROMNAME = FROMNAME;
    }

    public String getLISTSHOWTIME() {
        return LISTSHOWTIME;
    }

    public void setLISTSHOWTIME(String LISTSHOWTIME) {
        this.LISTSHOWTIME = LISTSHOWTIME;
    }

    public String getCONTENTTEXT() {
        return CONTENTTEXT;
    }

    public void setCONTENTTEXT(String CONTENTTEXT) {
        this.CONTENTTEXT = CONTENTTEXT;
    }

    public void setRN(int RN) {
        this.RN = RN;
    }
}
