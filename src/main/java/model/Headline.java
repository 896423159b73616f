/*
 * Holds one news item, with its date both as text and as a Date.
 */
package model;

import java.util.Date;

public class Headline {
    public String title;
    public String link;
    public String summary;
    public String pubDateText;
    public Date pubDate;
}
