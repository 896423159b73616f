/*
 * Plain holder of one message's body, published text, username and avatar URL.
 */
package model;

public class StockMessage {
    public String body;
    public String published;
    public String username;
    public String avatarUrl;
}
