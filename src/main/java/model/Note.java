/*
 * Plain holder of one note's id, stock, text and date.
 */
package model;

import java.util.Date;

public class Note {
    public long id;
    public String stock;
    public String content;
    public Date date;
}
